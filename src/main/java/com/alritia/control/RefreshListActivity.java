/*
 * Shows one of three favourite lists, chosen by the title extra, with pull-to-refresh and paged
 * loading. Each request snapshots the next page number and whether it is a refresh; the answer
 * goes through answered, which ends the pull and drops answers whose page is no longer the next
 * one. A successful answer clears the rows on refresh, advances mPageNum, stores totalPage and
 * appends the rows to the list behind the adapter. Big-class and clock-in share articleList;
 * rewards use rewardDataList.
 */
package com.alritia.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.CollectBigClassAdapter;
import com.alritia.adapter.CollectClockInAdapter;
import com.alritia.adapter.CollectRewardAdapter;
import com.alritia.bo.FavoriteBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.entity.ArticleListData;
import com.alritia.entity.RewardData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RefreshListActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreList)
    private LoadMoreListView loadMoreLMLV;

    private static final String TITLE = "title";
    private static final String ID = "id";
    //收藏的大课
    public static final String BIG_CLASS = "收藏的大课";
    //收藏的打卡
    public static final String CLOCK_IN = "收藏的打卡";
    //收藏的悬赏
    public static final String REWARD = "收藏的悬赏";
    private String title;
    private List<ArticleListData> articleList = new ArrayList<>();
    private CollectClockInAdapter clockInAdapter;
    private CollectBigClassAdapter bigClassAdapter;
    private List<RewardData> rewardDataList = new ArrayList<>();
    private CollectRewardAdapter rewardAdapter;
    /**
     * Next page to request, counted from 0: each successful answer adds one, and a refresh sets it
     * back to 0.
     */
    private int mPageNum = 0;//开始加载的默认页
    /**
     * Stays 0 until an answer succeeds, so if the first load fails, load-more sees 0 < 0 as false
     * and finishes at once.
     */
    private int totalPage;
    /**
     * Read by the update methods when they build a request; it is not reset when the answer comes.
     */
    private boolean isRefresh;

    public static void startIntent(Context context, String title) {
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    public static void startIntent(Context context, String title, int id) {
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refresh_list);

        getIntentData();
        initView();
        // With mPageNum 0 and isRefresh false, this fetches page 0 and appends it without
        // clearing.
        update();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE);
    }

    private void initView() {
        titleTV.setText(title);
        backIBtn.setOnClickListener(listener);

        //刷新
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        //加载更多
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    private void update() {
        // A missing title, or one matching none of the three constants, loads nothing.
        if(!TextUtils.isEmpty(title)){
            switch (title){
                case BIG_CLASS:
                    updateBigClass();
                    break;
                case CLOCK_IN:
                    updateClockIn();
                    break;
                case REWARD:
                    updateReward();
                    break;
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            // After the reset, only the answer for page 0 passes answered's check; a load-more
            // answer still pending for, say, page 2 no longer matches and is dropped.
            mPageNum = 0;
            update();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore lmLMLV) {
            // Example: after two successful pages mPageNum is 2; with totalPage 3 page 2 is
            // requested, and with totalPage 2 the list is marked finished.
            if(mPageNum < totalPage){
                // True only when no page has loaded since the last reset, such as after a failed
                // refresh, so the answer for page 0 clears the old rows and ends the pull.
                isRefresh = mPageNum == 0;
                update();
                lmLMLV.loadComplete();
            }else {
                lmLMLV.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    /**
     * Ends a pull's refresh when its answer comes. An answer for a page that is no longer the next
     * one (asked again before the first answer came, or overtaken by a refresh) is dropped.
     */
    private boolean answered(int page, boolean refresh, Result result) {
        if (refresh) {
            refreshPCFL.refreshComplete();
            loadMoreLMLV.resetLoadMore();
            if (result.isSuccess() && page == mPageNum) {
                PrintUtil.toastMakeText("刷新完成");
            }
        }
        // refreshComplete has already run even for a dropped answer, so the pull indicator stops
        // either way.
        return page == mPageNum;
    }

    /**
     * 更新大课
     */
    private void updateBigClass() {
        // Snapshots taken now let the callback judge the request by its own page and refresh flag,
        // not by fields that a later refresh or load-more may have changed.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.favoriteVideoList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statuCode, Result result) {
                if (!answered(page, refresh, result)) {
                    return;
                }
                if (result.isSuccess()) {
                    if(refresh){
                        // Cleared only for a refresh answer, so page 0 replaces the old rows
                        // instead of being appended after them.
                        articleList.clear();
                    }

                    // Advanced only on success, so a failed page is requested again by the next
                    // load-more.
                    mPageNum++;
                    totalPage = result.getTotalPage();

                    articleList.addAll(result.getListObj(ArticleListData.class));
                    // The adapter is built and attached on the first successful answer; later
                    // answers change articleList and only notify it.
                    if (bigClassAdapter == null) {
                        bigClassAdapter = new CollectBigClassAdapter(mActivity, mInflater, articleList);
                        loadMoreLMLV.setAdapter(bigClassAdapter);
                    } else {
                        bigClassAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 更新打卡
     */
    private void updateClockIn() {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        // Same flow as updateBigClass over articleList; an activity instance has one title, so the
        // two lists never mix.
        FavoriteBo.favoriteArticleList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statuCode, Result result) {
                if (!answered(page, refresh, result)) {
                    return;
                }
                if (result.isSuccess()) {
                    if(refresh){
                        articleList.clear();
                    }

                    mPageNum++;
                    totalPage = result.getTotalPage();

                    articleList.addAll(result.getListObj(ArticleListData.class));
                    if (clockInAdapter == null) {
                        clockInAdapter = new CollectClockInAdapter(mActivity, mInflater, articleList);
                        loadMoreLMLV.setAdapter(clockInAdapter);
                    } else {
                        clockInAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 更新悬赏
     */
    private void updateReward() {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.favoriteTaskList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statuCode, Result result) {
                if (!answered(page, refresh, result)) {
                    return;
                }
                if (result.isSuccess()) {
                    if(refresh){
                        rewardDataList.clear();
                    }

                    mPageNum++;
                    totalPage = result.getTotalPage();

                    List<RewardData> list = result.getListObj(RewardData.class);
                    // A null or empty page adds no rows but still advances mPageNum and refreshes
                    // the adapter.
                    if (list != null && list.size() != 0) {
                        rewardDataList.addAll(result.getListObj(RewardData.class));
                    }
                    if (rewardAdapter == null) {
                        rewardAdapter = new CollectRewardAdapter(mActivity, mInflater, rewardDataList);
                        loadMoreLMLV.setAdapter(rewardAdapter);
                    } else {
                        rewardAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
