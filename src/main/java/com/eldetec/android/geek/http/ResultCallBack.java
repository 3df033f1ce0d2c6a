package com.eldetec.android.geek.http;

/**
 * 请求回调：成功与失败都以 Result 回到主线程，由 Result.isSuccess() 区分
 */
public abstract class ResultCallBack {

    public abstract void onSuccess(int what, Result result);
}
