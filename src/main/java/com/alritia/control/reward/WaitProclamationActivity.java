/*
 * Shows a paged, pull-to-refresh list of RewardData rows fetched with RewardBo.taskWaitOperate,
 * with a back button that closes the screen. onCreate wires the handlers and asks for page 0.
 * Pull-down resets mPageNum to 0 and sets isRefresh, and load-more asks for page mPageNum while it
 * is below totalPage. update copies isRefresh, mPageNum and pendingLoadMore before the request, so
 * its callback closes the right indicators and drops replies for a page that is no longer current.
 * A successful reply advances mPageNum, stores totalPage, then replaces (on refresh) or appends
 * the rows.
 */
package com.alritia.control.reward;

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
import com.alritia.adapter.RewardUserAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.control.BaseActivity;
import com.alritia.entity.RewardData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**等待揭榜
 */
public class WaitProclamationActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreList)
    private LoadMoreListView loadMoreLMLV;

    private RewardUserAdapter adapter;
    private List<RewardData> dataList = new ArrayList<>();
    /**
     * Next page to request, counting from 0; it grows only after a successful reply for that same
     * page.
     */
    private int mPageNum = 0;
    /**
     * Stays 0 until the first successful reply, so a load-more before then finishes at once with
     * the "all loaded" toast.
     */
    private int totalPage; // 总页码
    /**
     * True from the start of a pull-down until that refresh's reply arrives; while set, load-more
     * is closed without a request.
     */
    private boolean isRefresh; // 用于终止更多和清理刷新
    /**
     * Set by onLoadMore just before update, which takes it and clears the field so only the
     * matching reply completes it.
     */
    private DefaultLoadMore pendingLoadMore; // 等待返回的加载更多

    /**
     * 启动页面
     * @param context
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, WaitProclamationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);
        initView();
        // First load runs with isRefresh false, so page 0 is appended to the empty list with no
        // refresh toast.
        update();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        titleTV.setText("等我揭榜");
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    /**点击事件监听*/
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back: finish(); break;
            }
        }
    };

    /**下拉刷新*/
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            mPageNum = 0;
            // 刷新完成后的处理在接口返回时进行
            update();
        }
    };

    /**上拉加载*/
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {

        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            if (isRefresh) {
                // 刷新尚未返回，暂不加载更多
                loadMore.loadComplete();
            } else if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                // Must be stored before update runs, because update reads and clears it when the
                // request starts.
                pendingLoadMore = loadMore;
                update();
            } else {
                // Marks the list as fully loaded; a later successful refresh undoes this through
                // resetLoadMore.
                loadMore.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }

    };

    /**
     * 更新，获取接口
     */
    private void update() {
        // Copied into finals so the callback uses the state of this request, not whatever later
        // pulls or loads set.
        final boolean refresh = isRefresh;
        final int page = mPageNum;
        final DefaultLoadMore loadMore = pendingLoadMore;
        pendingLoadMore = null;
        RewardBo.taskWaitOperate(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int id, Result result) {
                // Runs before the stale-page check and whatever the result, so the pull-down
                // spinner always closes and load-more is re-enabled.
                if (refresh) {
                    isRefresh = false;
                    refreshPCFL.refreshComplete();
                    loadMoreLMLV.resetLoadMore();
                }
                if (loadMore != null) {
                    loadMore.loadComplete();
                }
                // 已不是下一页的返回（被刷新取代）不再处理
                if (page != mPageNum) {
                    // Example: load-more asks for page 2, then a pull-down sets mPageNum to 0; the
                    // page-2 reply has page 2 ≠ 0 and is dropped.
                    return;
                }
                if (result.isSuccess()) {
                    // Example: a reply for page 0 with a total of 3 pages makes mPageNum 1, so
                    // load-more goes on for pages 1 and 2.
                    mPageNum += 1;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                    }
                    // An empty or null list still counts as success, so the page number moves on
                    // even when no rows are added.
                    if (result.getListObj(RewardData.class) != null
                            && result.getListObj(RewardData.class).size() != 0) {
                        dataList.addAll(result.getListObj(RewardData.class));
                    }
                    if (adapter == null) {
                        adapter = new RewardUserAdapter(mActivity, mInflater, dataList);
                        loadMoreLMLV.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (refresh) {
                        PrintUtil.toastMakeText("刷新完成");
                    }
                } else {
                    // mPageNum is left as is, so the next load-more asks for the same page again.
                    result.printErrorMsg();
                }
            }
        });
    }
}
