/*
 * Draws one dot per real picture of the bound CircleViewPager, in a centred row, with the dot for
 * the current picture in SELECTED_COLOR. The count comes from
 * SimpleCirclePageAdapter.getRealCount. Any other adapter, or no pager, gives no dots. Size is
 * measured from the count, and the page listener only triggers a redraw; onDraw reads the pager's
 * current item itself.
 */
package com.alritia.view.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 轮播图的圆点指示器：一张图一个点，当前页的点为白色
 */
public class CircleIndicator extends View {

    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at half alpha (0x80).
     */
    private static final int NORMAL_COLOR = Color.parseColor("#80FFFFFF");

    private CircleViewPager viewPager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;

    /**
     * Only invalidates, because onDraw reads the selected page from the pager each time.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp radius and 8dp spacing, converted to pixels for this display.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    /**
     * 绑定轮播 ViewPager（每次换了 adapter 后调用，点数随之更新）
     */
    public void setCircleViewPager(CircleViewPager circleViewPager) {
        // Detaching from the previous pager keeps it from redrawing this view after a rebind.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = circleViewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The dot count may have changed, so the width must be measured again, not just redrawn.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // Using the real count, not getCount, keeps the dots to one per picture instead of one per
        // looped page.
        return adapter instanceof SimpleCirclePageAdapter ? ((SimpleCirclePageAdapter) adapter).getRealCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 3 dots, radius 6px, gap 16px gives 3 * 12 + 2 * 16 = 68px plus horizontal
        // padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Maps a looped position to its picture. With 3 pictures, item 300 gives dot 0.
        int selected = viewPager.getCurrentItem() % count;
        float contentWidth = count * radius * 2 + (count - 1) * gap;
        // Starts at the first dot's centre, with the row centred in the space inside the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
