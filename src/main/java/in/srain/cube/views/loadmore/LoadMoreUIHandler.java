/*
 * A footer provides its View and moves between loading, finished and complete states, with a
 * reset.
 */
package in.srain.cube.views.loadmore;

import android.view.View;

/**
 * 加载更多的底部视图及其状态
 */
public interface LoadMoreUIHandler {

    View getView();

    void onLoading();

    void loadFinish();

    void loadComplete();

    boolean isLoading();

    void reset();
}
