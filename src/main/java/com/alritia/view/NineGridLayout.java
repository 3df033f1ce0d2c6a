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
 * 九宫格 控件
 */
public class NineGridLayout extends ViewGroup {
    /**
     * 存放图片数据集合
     */
    private List<String> listData;
    /**
     * 图片之间的间隙
     */
    private int gap = Window.toPx(8f);
    /**
     * 显示的图片地址集合
     */
    private List<String> images;
    private Context context;
    private int totalWidth;

    public NineGridLayout(Context context) {
        super(context);
        this.context = context;
    }

    public NineGridLayout(Context context, int totalWidth) {
        super(context);
        this.context = context;
        this.totalWidth = totalWidth;
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // When built from XML, the grid width is the screen width less Window.toPx(30f).
        totalWidth = Window.getWith() - Window.toPx(30f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 排列子view
     */
    private void layoutChildrenView() {
        // Get the number of pictures
        int length = listData.size();
        // Three cells and two gaps fill totalWidth. Example: totalWidth 1000 with gap 24 gives
        // itemW (1000 - 48) / 3 = 316.
        int itemW = (totalWidth - gap * 2) / 3;

        // Needs layout params from a parent, so the view must be attached before setImagesData.
        // Example height for 2 rows: 2 * itemW + gap.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // The total height = rows of pictures + intervals
        layoutParams.height = itemW * rows + gap * (rows - 1);

        setLayoutParams(layoutParams);
        // Calculate each picture layout
        for (int i = 0; i < length; i++) {
            ImageView iv = (ImageView) getChildAt(i);

            // images is read by child index, so it needs at least as many entries as imagesLists.
            GeekBitmap.display(iv, images.get(i));

            // The current row number
            int row = 0;
            // The current column number
            int column = 0;
            // Children are placed here with layout() directly. Index i maps to row i / columns and
            // column i % columns. An index past the grid gets {0, 0}.
            int[] position = findPosition(i);
            row = position[0];
            column = position[1];

            // The left side is relative to the parent layout
            int l = (itemW + gap) * column;
            int t = (itemW + gap) * row;
            int r = l + itemW;
            int b = t + itemW;

            iv.layout(l, t, r, b);
        }
    }

    /**
     * Find the row number and column number
     *
     * @param index location
     * @return findPosition
     */
    private int[] findPosition(int index) {
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((j + i * columns) == index) {
                    position[0] = i;
                    position[1] = j;
                }
            }
        }
        return position;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setImagesData(List<String> lists, boolean isShowAll) {
        // The same list sets both what is shown and how many cells there are.
        setImagesData(lists, lists, isShowAll);
    }

    /**
     * 九宫格控件　设置数据的方法
     *
     * @param lists       显示的图片集合
     * @param imagesLists 决定图片数量及大图浏览的数据集合
     * @param isShowAll   是否可点击查看大图
     */
    public void setImagesData(List<String> lists, List<String> imagesLists, boolean isShowAll) {
        // images is stored even when imagesLists is null or empty. In that case the children and
        // listData stay unchanged.
        this.images = lists;
        if (imagesLists == null || imagesLists.size() == 0) {
            return;
        }
        generateChildrenLayout(imagesLists.size());

        // Existing image views are reused and only their count is adjusted. Reused views keep the
        // click behaviour they were created with.
        if (this.listData == null) {
            // The first time the data is set, all ImageViews are new, add them directly
            for (int i = 0; i < imagesLists.size(); i++) {
                addView(generateImageView(i, isShowAll), generateDefaultLayoutParams());
            }
        } else {
            // The number of old and new items may differ, adjust the number of Item
            int oldViewCount = this.listData.size();
            int newViewCount = imagesLists.size();
            if (oldViewCount > newViewCount) {
                // Remove the excess Items
                removeViews(newViewCount, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                // Add the missing Items
                for (int i = 0; i < newViewCount - oldViewCount; i++) {
                    addView(generateImageView(oldViewCount + i, isShowAll), generateDefaultLayoutParams());
                }
            }
        }
        this.listData = imagesLists;

        layoutChildrenView();
    }

    private int rows;
    private int columns;

    /**
     * 通过传入 图片的数量来决定放置图片的方格模式
     *
     * @param itemSize 子view 的数量
     */
    private void generateChildrenLayout(int itemSize) {
        // 1 to 3 images use one row with that many columns, 4 to 6 use 2x3, and 7 or more use
        // three columns with as many rows as needed (3x3 for 7 to 9).
        // Example: 4 images give 2x3 with the fourth at row 1, column 0.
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
                    // listData is read at click time, so the viewer opens with the list set most
                    // recently.
                    BigImagesActivity.startActivity(context, JSONUtil.toString(listData), position);
                }
            });
        }
        // In order to show the space of the picture, first a gray
        iv.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return iv;
    }

}
