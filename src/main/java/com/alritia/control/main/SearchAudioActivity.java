/*
 * Pages the results of one query from SearchBo.searchResultAudio into a pull-to-refresh, load-more
 * list, with a header line that shows the total count. onCreate reads the query and hot-word id
 * from the intent and asks for page 0. Pull-to-refresh starts again from page 0, and load-more
 * asks for the next page until totalPage is reached. The handlers and the request callback share
 * mPageNum, isRefresh, totalPage and loadMoreContainer. The callback ends the busy states, drops
 * answers for a page that is no longer expected, replaces or appends rows in dataList, and creates
 * the header and adapter the first time or updates them after that.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.adapter.SearchAudioAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.SearchBo;
import com.alritia.control.BaseActivity;
import com.alritia.entity.SearchData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果来源于音频
 */
public class SearchAudioActivity extends BaseActivity {

    /**
     * Extra keys written by startIntent and read back by getIntentData, so the two must stay
     * equal.
     */
    private static final String SEARCH_STR = "searchStr";
    private static final String HOT_WORDS_ID = "hotWordsId";
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreList)
    private LoadMoreListView loadMoreLMLV;
    private HeadView headView;

    /**
     * Read once from the intent and sent unchanged with every page request; either may be null
     * when the starter passed null.
     */
    private String searchStr, hotWordsId;
    /**
     * Handed to the adapter on the first successful answer; later answers clear or append to this
     * same list and then notify the adapter.
     */
    private List<SearchData> dataList = new ArrayList<>();
    /**
     * mPageNum is the zero-based index of the next page to ask for, and it rises only on a
     * successful, current answer. totalPage stays 0 until the first success, so a load-more before
     * then is reported as finished.
     */
    private int mPageNum = 0, totalPage;
    private SearchAudioAdapter searchAudioAdapter;
    // 标记当前是刷新操作还是加载更多操作
    private boolean isRefresh;
    // 加载更多控件，请求返回后才结束加载状态
    private DefaultLoadMore loadMoreContainer;

    /**
     * 启动搜索
     *
     * @param context
     * @param searchStr
     * @param hotWordsId
     */
    public static void startIntent(Context context, String searchStr, String hotWordsId) {
        Intent intent = new Intent(context, SearchAudioActivity.class);
        intent.putExtra(SEARCH_STR, searchStr);
        intent.putExtra(HOT_WORDS_ID, hotWordsId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);
        getIntentData();
        initView();
        // This first request runs with isRefresh false, so page 0 is appended to the empty list
        // and no refresh toast shows.
        update();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        searchStr = intent.getStringExtra(SEARCH_STR);
        hotWordsId = intent.getStringExtra(HOT_WORDS_ID);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            }
        }
    };

    /**
     * 刷新控件事件注册
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            mPageNum = 0;
            update();
        }
    };

    /**
     * 加载更多列表注册
     */
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore container) {
            // Example: with totalPage 3, pages 0, 1 and 2 bring mPageNum to 3, and the next
            // load-more takes the else branch and shows the toast.
            if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                // Kept so the callback can end this footer's loading state when the answer
                // arrives.
                loadMoreContainer = container;
                update();
            } else {
                container.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    private void initView() {
        titleTV.setText("搜索结果");
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    private void update() {
        // Snapshot of the page and mode at request time, because the handlers may change mPageNum
        // and isRefresh before the answer comes back.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        SearchBo.searchResultAudio(searchStr, hotWordsId, String.valueOf(page), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int statusCode, Result result) {
                // Runs before the staleness check and whether or not the request succeeded, so the
                // pull header and footer do not stay busy.
                if (refresh) {
                    refreshPCFL.refreshComplete();
                    // 重置加载更多控件
                    loadMoreLMLV.resetLoadMore();
                }
                // Once the first load-more sets this field it is never cleared, so every later
                // answer, refreshes included, also ends its loading state.
                if (loadMoreContainer != null) {
                    loadMoreContainer.loadComplete();
                }
                // An answer for a page that is no longer the next one (overtaken by a refresh) is
                // dropped.
                if (page != mPageNum) {
                    // Example: page 2 is pending when a refresh sets mPageNum to 0; page 0 answers
                    // and mPageNum becomes 1, then page 2 answers and 2 != 1 drops it.
                    return;
                }
                // On failure mPageNum is unchanged, so the next load-more asks for the same page
                // again and the rows stay as they were.
                if (result.isSuccess()) {
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        // Rows are replaced only once a refresh answer has succeeded, so a failed
                        // refresh keeps the old list on screen.
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    // A null or empty page adds no rows, but the count header and adapter are
                    // still updated.
                    if (result.getListObj(SearchData.class) != null && result.getListObj(SearchData.class).size() != 0) {
                        dataList.addAll(result.getListObj(SearchData.class));
                    }
                    String s = "在音频下共搜索到“" + searchStr + "”相关内容 " + result.getTotalCount() + " 个";
                    // The header is added before the adapter is first set, the order that older
                    // ListView releases need for header views.
                    if (headView == null) {
                        headView = new HeadView(mActivity, s);
                        loadMoreLMLV.addHeaderView(headView);
                    } else {
                        headView.update(s);
                    }
                    if (searchAudioAdapter == null) {
                        searchAudioAdapter = new SearchAudioAdapter(mActivity, mInflater, dataList);
                        loadMoreLMLV.setAdapter(searchAudioAdapter);
                    } else {
                        searchAudioAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 标题栏
     */
    private class HeadView extends LinearLayout {
        @FindViewById(id = R.id.title)
        private TextView titleTV;

        private HeadView(Context context, String title) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_search_result_num, this, true);
            // Binds titleTV from the layout inflated just above, so it must come after the inflate
            // and before update, which writes to that field.
            InjectedView.init(this, this);
            update(title);
        }

        private void update(String title) {
            titleTV.setText(title);
        }

    }
}
