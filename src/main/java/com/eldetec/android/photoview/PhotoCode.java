package com.eldetec.android.photoview;

/**
 * 选图界面（PhotoActivity）实现的标记接口；没有成员被使用
 */
public interface PhotoCode {
}
