/*
 * Supplies the footer view and busy flag used by the load-more list and grid. The constructor
 * inflates the footer with its inner layout hidden. onLoading shows it and sets the flag,
 * loadComplete hides it and clears the flag, and reset clears only the flag.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import in.srain.cube.views.ptr.R;

public class DefaultLoadMore implements LoadMoreUIHandler {

    private View loadMoreFooterView;
    private View footerLayout;
    private boolean loading = false;

    public DefaultLoadMore(Context context) {
        // The footer is inflated without a parent. The owning view attaches it later with
        // addFooterView.
        loadMoreFooterView = LayoutInflater.from(context).inflate(R.layout.cube_load_more_footer, null);
        footerLayout = loadMoreFooterView.findViewById(R.id.footer_layout);
        // The footer starts hidden, so it takes up no space until a load begins.
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return loadMoreFooterView;
    }

    @Override
    public void onLoading() {
        footerLayout.setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void loadFinish() {
        // The footer is hidden but the flag stays set, so later bottom reaches are ignored until
        // reset or loadComplete clears it.
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadComplete() {
        footerLayout.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void reset() {
        loading = false;
    }

}
