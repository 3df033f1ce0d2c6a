/*
 * Shows a pull-to-refresh, load-more list of category entries for the parent id given in the
 * starting intent. onCreate reads the extras, wires the back button and the refresh and load-more
 * handlers, then fetches page 0. Both handlers set mPageNum and isRefresh and call update, which
 * captures them and asks HomeBo.categoryList for that page. On a matching successful answer it
 * advances mPageNum, stores totalPage, and appends to dataList or replaces it. The adapter is
 * built on the first successful answer and is only notified after that, so dataList must remain
 * the same list object.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.UtilAdapter;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.entity.CategoryListData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UtilListActivity extends BaseActivity {

    private static final String TITLE = "title";
    private static final String PARENT_ID = "parentId";
    private int totalPage;
    private boolean isRefresh;

    /**
     * Stores the title and parent id under the same keys that getIntentData and initView read
     * back.
     */
    public static void startIntent(Context context, String title, int parentId) {
        Intent intent = new Intent(context, UtilListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(PARENT_ID, parentId);
        context.startActivity(intent);
    }

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.loadMoreList)
    private LoadMoreListView loadMoreLMLV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;

    private UtilAdapter utilAdapter;

    private int parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);
        getIntentData();
        initView();
        update();
    }

    private void getIntentData() {
        // A missing extra gives 0, which is then sent to the server as the parent id string "0".
        parentId = getIntent().getIntExtra(PARENT_ID, 0);
    }

    private void initView() {
        titleTV.setText(getIntent().getStringExtra(TITLE));
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    private List<CategoryListData> dataList = new ArrayList<>();

    /**
     * Index of the next page to fetch; it starts at 0 and rises by one only on a successful answer
     * for the page it names, so after pages 0 to 2 have loaded it is 3.
     */
    private int mPageNum = 0;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            }
        }
    };

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            mPageNum = 0;
            update();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMoreView) {
            // totalPage stays 0 until a successful answer arrives, so a load-more before then
            // finishes at once; with totalPage 3 and pages 0, 1 and 2 loaded, 3 < 3 fails and the
            // list is marked finished.
            if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                // The loading footer is released as soon as the request is sent, not when its
                // answer comes back.
                loadMoreView.loadComplete();
            } else {
                loadMoreView.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    private void update() {
        // Page and refresh flag are copied now because the handlers may change the fields before
        // the answer arrives; the callback checks against these copies.
        final int requestedPage = mPageNum;
        final boolean refresh = isRefresh;
        HomeBo.categoryList(String.valueOf(parentId), String.valueOf(requestedPage), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statusCode, Result result) {
                // The spinner closes when the refresh's answer arrives.
                if (refresh) {
                    refreshPCFL.refreshComplete();
                    loadMoreLMLV.resetLoadMore();
                }
                // A response for a page other than the one still expected is dropped.
                if (requestedPage != mPageNum) {
                    // For example, page 2 is in flight when a refresh resets mPageNum to 0; the
                    // page 2 answer sees 2 != 0 and is ignored, leaving the refresh to fill the
                    // list.
                    return;
                }
                if (result.isSuccess()) {
                    // The counter advances only here, so a failed answer leaves the same page to
                    // be asked for again.
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    // An empty or missing list still counts as success: the page number advances
                    // and a refresh still clears the old rows.
                    if (result.getListObj(CategoryListData.class) != null
                            && result.getListObj(CategoryListData.class).size() != 0) {
                        dataList.addAll(result.getListObj(CategoryListData.class));
                    }
                    if (utilAdapter == null) {
                        // The adapter is handed dataList itself, so later clear and addAll calls
                        // followed by notifyDataSetChanged show up in the list.
                        utilAdapter = new UtilAdapter(mActivity, mInflater, dataList);
                        loadMoreLMLV.setAdapter(utilAdapter);
                    } else {
                        utilAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private static final int ERROR = 0;

}
