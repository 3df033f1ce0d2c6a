/*
 * A ScrollView whose single vertical LinearLayout holds blank padding rows plus one TextView per
 * item, each itemHeight tall. Scroll position and selection are tied by scrollY = selectedIndex *
 * itemHeight. onScrollChanged derives the index from scrollY, and onLayout scrolls to the index
 * after setItems, setOffset or setSelection. After a touch, snapTask waits for the scroll to stop
 * and then smooth-scrolls to that index.
 */
package com.alritia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列的文字，中间一行为选中项，滚动停下后对齐到最近的一项
 */
public class WheelView extends ScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private LinearLayout itemsLL;
    private List<String> items = new ArrayList<>();
    /**
     * 选中项上下各显示的项数，控件高度为 offset * 2 + 1 项
     */
    private int offset = 1;
    /**
     * An index into items, not into the child rows; the matching row is selectedIndex + offset.
     */
    private int selectedIndex;
    private int itemHeight;
    /**
     * 下次布局时滚动到 selectedIndex（setSelection 时控件可能还没有高度）
     */
    private boolean scrollToSelection;
    /**
     * scrollY at the last snapTask check. If two checks 50 ms apart find the same value, the
     * scroll has stopped.
     */
    private int lastScrollY;

    /**
     * Runs after a touch ends until the scroll (a fling too) stops, then snaps to the nearest item.
     */
    private Runnable snapTask = new Runnable() {
        @Override
        public void run() {
            // Still moving, so check again in 50 ms.
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else if (getScrollY() != selectedIndex * itemHeight) {
                // Stopped between items. With itemHeight 120 px and a stop at 170, the index is
                // (170 + 60) / 120 = 1, so the wheel slides to 120.
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40 dp in pixels; each row, and the whole height, is a multiple of it.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        itemsLL = new LinearLayout(context);
        itemsLL.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLL);
    }

    /**
     * 设置选项（复制一份），选中第一项
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = 0;
        refreshItems();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        refreshItems();
    }

    /**
     * 选中第 position 项（超出范围时取最近的一项）
     */
    public void setSelection(int position) {
        // An empty list gives max(0, -1) = 0, so selectedIndex stays 0.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        scrollToSelection = true;
        // The colours change now, but the scroll waits for onLayout.
        updateItemColor();
        requestLayout();
    }

    /**
     * 当前选中的文字，没有选项时为 null
     */
    public String getSeletedItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    /**
     * offset blank rows above and below the items let the first and the last item reach the middle.
     */
    private void refreshItems() {
        itemsLL.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemsLL.addView(createItemView(""));
        }
        for (String item : items) {
            itemsLL.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemsLL.addView(createItemView(""));
        }
        // Rebuilt rows need a fresh scroll to the selection once they have been laid out.
        scrollToSelection = true;
        updateItemColor();
        requestLayout();
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(text);
        return textView;
    }

    private void updateItemColor() {
        // The selected item's row is shifted down by the offset blank rows above it.
        for (int i = 0; i < itemsLL.getChildCount(); i++) {
            ((TextView) itemsLL.getChildAt(i)).setTextColor(i == selectedIndex + offset ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height given by the parent is ignored: with offset 1 and 40 dp rows the wheel is 120
        // dp tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The scroll runs here so that it happens after the rows have sizes, and the flag makes it
        // happen only once.
        if (scrollToSelection) {
            scrollToSelection = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    /**
     * The item in the middle row is the selected one.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) {
            return;
        }
        // Adding half a row rounds to the nearest item. With 120 px rows, scrollY 59 gives 0 and
        // scrollY 60 gives 1, and the result is clamped to the list.
        int index = Math.max(0, Math.min((t + itemHeight / 2) / itemHeight, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            updateItemColor();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A fling may still be running after UP, so snapTask begins by comparing positions.
        // Removing the task first keeps only one pending.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            removeCallbacks(snapTask);
            postDelayed(snapTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
