/*
 * Adds scroll-to-bottom paging to a ListView, using the same listener-wrapping and
 * delayed-callback scheme as the grid. In the same onScroll pass, it also caches the height and
 * top of whichever item is first on screen. From that cache it derives a total vertical scroll
 * offset, which getScrollHeight exposes. This caching happens only inside the wrapper, so the
 * offset stays 0 until setLoadMoreHandler has been called.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    private OnScrollListener scrollListener;
    private DefaultLoadMore defaultLoadMore;

    /**
     * Maps an adapter position to its last seen height and top, captured when that position was
     * the first visible child.
     */
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;
    /**
     * This is the pixel offset from the cached heights, refreshed on each onScroll that has a
     * first child.
     */
    private int scrollHeight = 0;

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        if (null == defaultLoadMore) {
            super.setOnScrollListener(listener);
        }
    }

    /**
     * This throws if setLoadMoreHandler has not yet created defaultLoadMore.
     */
    public void resetLoadMore() {
        defaultLoadMore.reset();
    }

    public void setLoadMoreHandler(final LoadMoreHandler loadMoreHandler) {

        defaultLoadMore = new DefaultLoadMore(getContext());
        addFooterView(defaultLoadMore.getView());

        // The caller's listener keeps receiving every event through scrollListener, even after
        // this wrapper replaces it.
        super.setOnScrollListener(new OnScrollListener() {
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (null != scrollListener) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                // Loading starts only when scrolling stops near the end. For example, 10 + 5 >= 16
                // - 1 triggers it.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEnd) {
                    onReachBottom(loadMoreHandler);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (null != scrollListener) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                //判断当前是否已经到底部
                mIsEnd = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1);
                // This is stored before getMyScrollY runs, because that method reads it.
                mCurrentfirstVisibleItem = firstVisibleItem;

                // Child 0 is the view at firstVisibleItem. It can be null when the list has no
                // children.
                View firstView = view.getChildAt(0);

                if (null != firstView) {
                    //获取之前缓存的高度
                    ItemRecod recod = (ItemRecod) recordSp.get(firstVisibleItem);
                    //没有缓存则新增一个
                    if (null == recod) {
                        recod = new ItemRecod();
                    }

                    // A record is reused for its position, so each position keeps only its latest
                    // height and top.
                    recod.height = firstView.getHeight();
                    recod.top = firstView.getTop();

                    //更新缓存高度
                    recordSp.append(firstVisibleItem, recod);

                    // The offset is recomputed only here, so it lags if no scroll event has fired.
                    scrollHeight = getMyScrollY();

                }
            }
        });
    }

    private void onReachBottom(final LoadMoreHandler loadMoreHandler) {
        if (defaultLoadMore.isLoading()) {
            return;
        }

        defaultLoadMore.onLoading();

        // The handler runs 1500 ms later, posted to the footer view.
        defaultLoadMore.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreHandler.onLoadMore(defaultLoadMore);
            }
        }, 1500);
    }

    /**
     * Holds one item's measured height and its top, which is negative once the item is scrolled
     * partly off screen.
     */
    public class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * Returns the offset last computed in onScroll. It is not recomputed on call.
     */
    public int getScrollHeight() {
        return scrollHeight;
    }

    /**
     * 获取未在界面中的Item的总高度
     */
    private int getMyScrollY() {
        // For example, if positions 0–2 each cached 100 px and position 3 is first with top -40,
        // the result is 300 + 40 = 340. Positions never cached add 0.
        int height = 0;

        //计算从0到当前顶部Item的的总高度
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod recod = (ItemRecod) recordSp.get(i);

            if (null != recod) {
                height += recod.height;
            }

        }
        //获取当前顶部的Item
        ItemRecod recod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        //如果此时顶部Item没有被缓存记录则新建一个，防止出现错误
        if (null == recod) {
            recod = new ItemRecod();
        }

        //滑动的总高度就是不可见部分的总高度 - 部分进入可见的高度
        return height - recod.top;

    }

}
