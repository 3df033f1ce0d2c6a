/*
 * Builds a grid of square image cells that each upload one picture, and reads back their results.
 * addUploadView appends a cell, while addNineUploadView inserts it just before the last child,
 * which the later methods treat as a trailing add button. Each new cell starts its upload at once
 * and gets a reference to this grid, so its close button can remove it. isUploads, getImageUrl and
 * getImageUrlString then inspect the cells in child order.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.eldetec.android.geek.utils.Window;

public class UploadGridLayout extends GridLayout {
    public UploadGridLayout(Context context) {
        super(context);
    }

    public UploadGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加图片并请求上传
     * @param catalog 图片目录
     * @param path 图片地址
     */
    public void addUploadView(String catalog, String path){
        UploadImageView uploadImageView = new UploadImageView(getContext());
        uploadImageView.upload(catalog, path);
        LayoutParams l = new LayoutParams();
        l.setMargins(1, 1, 1, 1);
        // Each cell is a fifth of Window.getWith() after subtracting Window.toPx(50). For example,
        // 1080 and 150 give a cell 186 px square, with a 1 px margin on every side.
        l.width = (Window.getWith() - Window.toPx(50)) / 5;
        l.height = (Window.getWith() - Window.toPx(50)) / 5;
        addView(uploadImageView,l);
        // Set after addView so the cell's close button removes it from this grid.
        uploadImageView.setViewGroup(this);
    }

    /**
     * 添加图片并请求上传,插在最后一个子控件之前
     * @param catalog 图片目录
     * @param path 图片地址
     */
    public void addNineUploadView(String catalog, String path){
        UploadImageView uploadImageView = new UploadImageView(getContext());
        uploadImageView.upload(catalog, path);
        LayoutParams l = new LayoutParams();
        l.setMargins(1, 1, 1, 1);
        l.width = (Window.getWith() - Window.toPx(50)) / 5;
        l.height = (Window.getWith() - Window.toPx(50)) / 5;
        // Index getChildCount() - 1 puts the cell before the last child. With no children the
        // index is -1, which ViewGroup treats as append.
        addView(uploadImageView, getChildCount() - 1, l); //加到右边,+按钮的最左
        uploadImageView.setViewGroup(this);
    }

    /**
     * 是否全部上传完成
     */
    public boolean isUploads(){
        // Returns false as soon as one cell has no URL yet, whether it is in progress, failed or
        // never finished. An empty grid returns true.
        for (int i = 0, len = getChildCount(); i < len; i++) {
            // Children that are not UploadImageView, such as the add button, are skipped.
            if (!(getChildAt(i) instanceof UploadImageView)) continue;
            UploadImageView uploadImageView = (UploadImageView) getChildAt(i);
            if(uploadImageView.isUpload()) return false;
        }

        return true;
    }

    /**
     * 获取上传图片的地址
     */
    public String[] getImageUrl(){
        // Assumes the last child is the add button and every earlier child is an UploadImageView.
        // Entries keep child order and hold null for cells that have no URL yet.
        String [] imgs = new String[getChildCount() - 1];

        for (int i = 0, len = getChildCount() - 1; i < len; i++) {
            UploadImageView uploadImageView = (UploadImageView) getChildAt(i);
            imgs[i] = uploadImageView.getImageUrl();
        }

        return imgs;
    }

    /**
     * 获取图片以,号区分的地址
     */
    public String getImageUrlString(){
        // Joins the entries in child order with commas, so "a" and "b" give "a,b". Returns null
        // when the array is empty.
        String result = null;
        String[] imgs = getImageUrl();
        for (int i = 0; i < imgs.length; i++) {
            if (i == 0) {
                result = imgs[i];
            } else {
                result += "," + imgs[i];
            }
        }
        return result;
    }
}
