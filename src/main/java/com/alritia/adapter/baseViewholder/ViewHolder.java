/*
 * Creates or reuses one holder per row view. When there is no recycled view, get inflates the
 * layout and stores the holder in the view's tag; otherwise it takes the holder back from the tag.
 * getView caches child views by id for the setters.
 */
package com.alritia.adapter.baseViewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;

/**
 * 通用 ViewHolder：一行布局一个，缓存按 id 找到的控件，记录当前绑定的位置
 */
public class ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back on reuse, so any convertView passed to get must have been
        // created here.
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空时加载新的一行，否则复用它的 ViewHolder 并更新位置
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 按 id 取控件，第一次查找后缓存
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so the next call searches the layout again.
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * The view with this id must be a TextView; each setter returns the holder so that calls can
     * be chained.
     */
    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * 加载网络图片到 ImageView
     */
    public ViewHolder setImage(int viewId, String url) {
        GeekBitmap.display((ImageView) getView(viewId), url);
        return this;
    }

    /**
     * 当前绑定的数据位置
     */
    public int getmPosition() {
        return mPosition;
    }
}
