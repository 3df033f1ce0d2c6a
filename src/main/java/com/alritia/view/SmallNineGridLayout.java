package com.alritia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.Window;
import com.alritia.control.reward.BigImagesActivity;

import java.util.List;

/**
 * 小九宫格 控件：与 NineGridLayout 同样的排列，格子更小（用于更多揭榜）
 */
public class SmallNineGridLayout extends ViewGroup {
    /**
     * 决定图片数量及大图浏览的数据集合
     */
    private List<String> listData;
    /**
     * 图片之间的间隙
     */
    private int gap = Window.toPx(5f);
    /**
     * 显示的图片地址集合
     */
    private List<String> images;
    private Context context;
    private int totalWidth;
    private int rows;
    private int columns;

    public SmallNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Two thirds of the width NineGridLayout takes from XML (screen width less 30dp).
        totalWidth = (Window.getWith() - Window.toPx(30f)) * 2 / 3;
    }

    /**
     * The height follows the rows in use; every cell is measured as an itemW square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemW = getItemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemW, MeasureSpec.EXACTLY));
        }
        int height = getChildCount() == 0 ? 0 : itemW * rows + gap * (rows - 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * 排列子view：第 i 张在第 i / columns 行、第 i % columns 列
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemW = getItemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            int left = (itemW + gap) * (i % columns);
            int top = (itemW + gap) * (i / columns);
            getChildAt(i).layout(left, top, left + itemW, top + itemW);
        }
    }

    /**
     * Three cells and two gaps fill totalWidth.
     */
    private int getItemWidth() {
        return (totalWidth - gap * 2) / 3;
    }

    /**
     * 九宫格控件　设置数据的方法
     *
     * @param lists       显示的图片集合
     * @param imagesLists 决定图片数量及大图浏览的数据集合
     * @param isShowAll   是否可点击查看大图
     */
    public void setImagesData(List<String> lists, List<String> imagesLists, boolean isShowAll) {
        this.images = lists;
        if (imagesLists == null || imagesLists.size() == 0) {
            return;
        }
        generateChildrenLayout(imagesLists.size());

        // Existing image views are reused and only their count is adjusted.
        int oldViewCount = this.listData == null ? 0 : this.listData.size();
        int newViewCount = imagesLists.size();
        if (oldViewCount > newViewCount) {
            removeViews(newViewCount, oldViewCount - newViewCount);
        } else {
            for (int i = oldViewCount; i < newViewCount; i++) {
                addView(generateImageView(i, isShowAll), generateDefaultLayoutParams());
            }
        }
        this.listData = imagesLists;

        layoutChildrenView();
    }

    /**
     * 显示图片并重新排列
     */
    private void layoutChildrenView() {
        for (int i = 0; i < listData.size(); i++) {
            GeekBitmap.display((ImageView) getChildAt(i), images.get(i));
        }
        requestLayout();
    }

    /**
     * 通过传入 图片的数量来决定放置图片的方格模式：1-3 张一行，4-6 张两行，更多时每行三张
     *
     * @param itemSize 子view 的数量
     */
    private void generateChildrenLayout(int itemSize) {
        if (itemSize <= 3) {
            rows = 1;
            columns = itemSize;
        } else if (itemSize <= 6) {
            rows = 2;
            columns = 3;
        } else {
            rows = (itemSize + 2) / 3;
            columns = 3;
        }
    }

    private ImageView generateImageView(final int position, boolean isShowAll) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isShowAll) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigImagesActivity.startActivity(context, JSONUtil.toString(listData), position);
                }
            });
        }
        // In order to show the space of the picture, first a gray
        iv.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return iv;
    }
}
