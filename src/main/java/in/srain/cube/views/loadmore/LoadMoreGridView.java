/*
 * Adds scroll-to-bottom paging to a grid with header and footer support. setLoadMoreHandler adds
 * the footer and installs a wrapping scroll listener. The wrapper passes every event to the
 * caller's listener and notes in onScroll whether the end is near. When scrolling goes idle near
 * the end, onReachBottom marks the footer as loading. After a delay, it calls the handler, which
 * should signal the outcome through the footer object it receives.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class LoadMoreGridView extends GridViewWithHeaderAndFooter {

    private OnScrollListener scrollListener;
    private DefaultLoadMore defaultLoadMore;

    public LoadMoreGridView(Context context) {
        super(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once setLoadMoreHandler has installed its own listener, that one forwards to this listener;
     * before that, this listener is installed directly.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        if (null == defaultLoadMore) {
            super.setOnScrollListener(listener);
        }
    }

    /**
     * setLoadMoreHandler must be called first, because defaultLoadMore is null until then.
     */
    public void resetLoadMore() {
        defaultLoadMore.reset();
    }

    public void setLoadMoreHandler(final LoadMoreHandler loadMoreHandler) {

        // Each call creates and adds another footer and replaces the previous wrapping listener.
        defaultLoadMore = new DefaultLoadMore(getContext());
        addFooterView(defaultLoadMore.getView());

        super.setOnScrollListener(new OnScrollListener() {
            // This flag is updated on every onScroll and read only when the scroll state changes.
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                // Loading starts only when scrolling stops near the end. For example, first 10,
                // visible 5 and total 16 gives 15 >= 15, so the flag is set. That means the last
                // visible index is at least total minus two.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEnd) {
                    onReachBottom(loadMoreHandler);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                //判断当前是否已经到底部
                mIsEnd = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1);
            }
        });
    }

    private void onReachBottom(final LoadMoreHandler loadMoreHandler) {

        // While the flag is set, further bottom reaches do nothing, so at most one request is
        // pending.
        if (defaultLoadMore.isLoading()) {
            return;
        }

        defaultLoadMore.onLoading();

        // The callback waits 1500 ms after the footer is shown. It runs on the footer view's
        // message queue, so the handler is invoked on the UI thread.
        defaultLoadMore.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreHandler.onLoadMore(defaultLoadMore);
            }
        }, 1500);
    }

}
