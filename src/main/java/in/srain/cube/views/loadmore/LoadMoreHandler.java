/*
 * Implemented by a list's owner. onLoadMore receives the DefaultLoadMore that asked for the next
 * page.
 */
package in.srain.cube.views.loadmore;

/**
 * 列表滑到底部时请求加载下一页
 */
public interface LoadMoreHandler {

    void onLoadMore(DefaultLoadMore loadMore);
}
