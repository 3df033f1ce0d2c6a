/*
 * Lets a subclass build a list adapter by implementing only convert. getView gets a new or
 * recycled ViewHolder for the single row layout and hands it the item at that position.
 */
package com.alritia.adapter.baseViewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每一行用同一个布局，子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDatas;
    private int mItemLayoutId;

    /**
     * 列表按引用保存，修改后调用 notifyDataSetChanged 即可
     */
    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the values of its last bind, so convert must set every view it
        // uses.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 绑定一行的数据
     */
    public abstract void convert(ViewHolder holder, T item);
}
