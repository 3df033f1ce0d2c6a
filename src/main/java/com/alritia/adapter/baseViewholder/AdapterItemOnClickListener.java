/*
 * Subclasses implement onClick and read the holder and item captured when the row was bound.
 */
package com.alritia.adapter.baseViewholder;

import android.view.View;

/**
 * 列表项点击监听：带着所在行的 ViewHolder 和数据
 */
public abstract class AdapterItemOnClickListener<T> implements View.OnClickListener {

    protected ViewHolder holder;
    protected T item;

    public AdapterItemOnClickListener(ViewHolder holder, T item) {
        this.holder = holder;
        this.item = item;
    }
}
