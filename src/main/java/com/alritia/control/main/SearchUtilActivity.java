/*
 * Shows paged tool search results in a pull-to-refresh grid. onCreate reads the search text and
 * hot-word id from the intent, wires the refresh and load-more handlers, then fetches page 0
 * through SearchBo.resultToolAll. Each fetch captures the page number and refresh flag, and its
 * callback replaces or appends rows in dataList, advances mPageNum, and updates a count header and
 * a grid adapter that shares dataList. A PERMISSION message posted to handler checks the item's
 * access role, then isPay either opens the item or asks the user to pay for it first.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alritia.adapter.UtilGridAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.SearchBo;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.UtilData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreGridView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具搜索结果
 */
public class SearchUtilActivity extends BaseActivity {

    public static final int PERMISSION = 0X0001;
    private HeadView headView;
    private UtilGridAdapter adapter;
    /**
     * Page count from the latest successful answer. It stays 0 until the first success, so
     * load-more reports the end until then.
     */
    private int totalPage;
    /**
     * Set by pull-to-refresh, and by load-more when mPageNum is 0. update copies it at call time,
     * so only the request that carried it clears dataList.
     */
    private boolean isRefresh;
    /**
     * True from the start of update until its answer arrives. While it is set, load-more starts no
     * new request.
     */
    private boolean isLoading;
    private HintDialog baoZiPayDialog;
    /**
     * UtilGridAdapter holds this same list, so clear/addAll followed by notifyDataSetChanged is
     * what changes the grid.
     */
    private List<UtilData> dataList = new ArrayList<>();
    private static final String SEARCH_STR = "searchStr";
    private static final String HOT_WORDS_ID = "hotWordsId";
    private String hotWordsId, searchStr;
    /**
     * Zero-based index of the next page to request. It grows only on a successful answer and is
     * reset to 0 by a refresh.
     */
    private int mPageNum = 0;
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreGird)
    private LoadMoreGridView loadMoreLMGV;

    /**
     * Both strings travel as extras and are read back by getIntentData; either may be null.
     */
    public static void startIntent(Context context, String searchStr, String hotWordsId) {
        Intent intent = new Intent(context, SearchUtilActivity.class);
        intent.putExtra(SEARCH_STR, searchStr);
        intent.putExtra(HOT_WORDS_ID, hotWordsId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_grid);
        // Intent data must be read before update, because the request sends searchStr and
        // hotWordsId. initView must run first because the callback touches the views.
        getIntentData();
        initView();
        update();
    }

    private void getIntentData() {
        searchStr = getIntent().getStringExtra(SEARCH_STR);
        hotWordsId = getIntent().getStringExtra(HOT_WORDS_ID);
    }

    private void initView() {
        titleTV.setText("搜索结果");
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMGV.setLoadMoreHandler(loadMoreHandler);
    }

    private void update() {
        // Example: load-more asks for page 2, then a refresh sets mPageNum to 0 and asks for page
        // 0. The page-2 answer then finds page 2 != mPageNum and is dropped, whether mPageNum is
        // still 0 or already 1.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        isLoading = true;
        SearchBo.resultToolAll(searchStr, hotWordsId, String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                isLoading = false;
                // The spinner closes when the refresh's answer arrives.
                if (refresh) {
                    refreshPCFL.refreshComplete();
                    loadMoreLMGV.resetLoadMore();
                }
                // An answer for a page that is no longer the next one (overtaken by a refresh) is
                // dropped.
                if (page != mPageNum) {
                    return;
                }
                if (result.isSuccess()) {
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    // A null or empty page adds no rows, but the count header and adapter are
                    // still updated below.
                    if (result.getListObj(UtilData.class) != null && result.getListObj(UtilData.class).size() != 0) {
                        dataList.addAll(result.getListObj(UtilData.class));
                    }
                    //搜索数量的提示
                    String content = "在工具下共搜索到“" + searchStr + "”相关内容 " + result.getTotalCount() + " 篇";
                    // The header is built once, on the first successful answer, and added before
                    // the adapter is first set. Later answers only change its text.
                    if (headView == null) {
                        headView = new HeadView(mActivity, content);
                        loadMoreLMGV.addHeaderView(headView);
                    } else {
                        headView.update(content);
                    }
                    if (adapter == null) {
                        adapter = new UtilGridAdapter(mActivity, mInflater, dataList);
                        loadMoreLMGV.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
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
     * position indexes dataList. A paid item ("y") or a free one (price "0") opens at once through
     * adapter.click. Otherwise the user confirms paying its price, and browsePay is sent with the
     * item id and type "tool". On success the item is marked "y" locally, so a later tap skips the
     * dialog; on failure DialogUtil shows its buy dialog.
     */
    private void isPay(final int position) {
        //如果已经支付跳过判断
        if (dataList.get(position).getIsPay().equals("y") || dataList.get(position).getPrice().equals("0")) {
            adapter.click(position);
        } else {
            // Kept in a field so the pay callback can dismiss it, which it does whatever the
            // result.
            baoZiPayDialog = new HintDialog(mActivity, "包子支付",
                    "查看该工具需要支付" + dataList.get(position).getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlriTiaBo.browsePay(String.valueOf(dataList.get(position).getId()), "tool", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int code, Result result) {
                            baoZiPayDialog.dismiss();
                            if (result.isSuccess()) {
                                dataList.get(position).setIsPay("y");
                                adapter.click(position);
                            } else {
                                DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                            }
                        }
                    });
                }
            });
            baoZiPayDialog.show();
        }
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            //刷新时从新从0页开始
            mPageNum = 0;
            update();
        }
    };
    /**
     * There are three cases. While a request is in flight, it only closes the load indicator. When
     * pages remain, it starts the next one. Otherwise it marks the end; for example, with
     * totalPage 3, once pages 0 to 2 have loaded, mPageNum is 3.
     */
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            if (isLoading) {
                loadMore.loadComplete();
            } else if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                loadMore.loadComplete();
            } else {
                loadMore.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A PERMISSION message carries the item position in arg1. The pay check runs only
            // when the permission dialog returns true.
            if (msg.what == PERMISSION) {
                if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(msg.arg1).getAccessRole())) {
                    isPay(msg.arg1);
                }
            }
        }
    };

    /**
     * Header row that shows the result count. Its titleTV is a separate field from the activity's
     * and is bound by InjectedView.init after inflation, which is why init must come before
     * update(content).
     */
    private class HeadView extends LinearLayout {

        @FindViewById(id = R.id.title)
        private TextView titleTV;

        private HeadView(Context context, String content) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_search_result_num, this, true);
            InjectedView.init(this, this);
            update(content);
        }

        private void update(String content) {
            titleTV.setText(content);
        }
    }
}
