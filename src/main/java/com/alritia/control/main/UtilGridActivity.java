/*
 * Lists the tools of one first/second category pair in a paged grid with pull-to-refresh and
 * load-more. update fetches page mPageNum through UtilBo.toolList. Its callback advances mPageNum
 * and stores totalPage, and on a refresh it clears the list before appending the new rows; it also
 * creates the adapter on the first success. The pull handler, the load-more handler and the
 * callback share isRefresh, mPageNum and isLoading. A PERMISSION message with a row position in
 * arg1 first checks access for that row. It then goes to isPay, which asks for payment unless the
 * tool is already paid or priced 0, and then lets the adapter open the tool.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.UtilGridAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.bo.UtilBo;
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
 * 实用工具列表页面
 */
public class UtilGridActivity extends BaseActivity {
    /**
     * The what value that handler acts on; the sender puts the row position in arg1.
     */
    public static final int PERMISSION = 1;

    private static final int ERROR = 0;

    private static final String FIRST_CATEGORY = "firstCategory";
    private static final String SECOND_CATEGORY = "secondCategory";
    private static final String TITLE = "title";
    private static final String INTRO = "intro";

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;

    @FindViewById(id = R.id.title)
    private TextView titleTV;

    @FindViewById(id = R.id.loadMoreGird)
    private LoadMoreGridView loadMoreLMGV;

    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;

    private UtilGridAdapter adapter;

    private List<UtilData> dataList = new ArrayList<>();

    private String firstCategory;
    private String secondCategory;
    private String title;
    private String intro;

    /**
     * The next page to fetch, starting at 0; it advances only after a successful answer for that
     * same page.
     */
    private int mPageNum = 0;
    /**
     * The page count from the last success; it is 0 before any success, so load-more finishes at
     * once until the first page arrives.
     */
    private int totalPage;
    /**
     * Set by a pull, and by load-more when it asks for page 0; each request copies it so its
     * answer knows whether to replace the rows.
     */
    private boolean isRefresh;
    /**
     * True while a request is in flight; load-more then only completes its indicator without
     * fetching.
     */
    private boolean isLoading;
    /**
     * Kept in a field so the payment callback can dismiss it.
     */
    private HintDialog baoZiPayDialog;

    public static void startIntent(Context context, String title, String intro, String first, String second) {
        Intent intent = new Intent(context, UtilGridActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(INTRO, intro);
        intent.putExtra(FIRST_CATEGORY, first);
        intent.putExtra(SECOND_CATEGORY, second);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_grid);

        getIntentData();
        initView();
        // The first load asks for page 0 with isRefresh false, so it appends into the empty list
        // and shows no refresh toast.
        update();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE);
        intro = intent.getStringExtra(INTRO);
        firstCategory = intent.getStringExtra(FIRST_CATEGORY);
        secondCategory = intent.getStringExtra(SECOND_CATEGORY);
    }

    private void initView() {
        titleTV.setText(title);
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMGV.setLoadMoreHandler(loadMoreHandler);
    }

    private void update() {
        // Copied now, because the handlers may change the fields before the answer arrives.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        isLoading = true;
        UtilBo.toolList(firstCategory, secondCategory, String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                isLoading = false;
                // The spinner closes when the refresh's answer arrives. This reset allows
                // load-more to run again after an earlier loadFinish.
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
                    // For example, page 0 answered with totalPage 3 sets mPageNum to 1; load-more
                    // then fetches pages 1 and 2, and at 3 it finishes.
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    // A null or empty list adds nothing, but the page counter has already
                    // advanced.
                    if (result.getListObj(UtilData.class) != null && result.getListObj(UtilData.class).size() != 0)
                        dataList.addAll(result.getListObj(UtilData.class));
                    // The adapter is built once around dataList; later answers change that same
                    // list and notify it.
                    if (adapter == null) {
                        adapter = new UtilGridAdapter(mActivity, mInflater, dataList, intro, title);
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
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    private PtrDefaultHandler ptrDefaultHandler =
            new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull always restarts at page 0 in replace mode, even while another request
                    // is in flight.
                    isRefresh = true;
                    mPageNum = 0;
                    update();
                }
            };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMoreContainer) {
            if (isLoading) {
                loadMoreContainer.loadComplete();
            } else if (mPageNum < totalPage) {
                // With isRefresh false, the response is appended rather than replacing the list.
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                loadMoreContainer.loadComplete();
            } else {
                // Reached once mPageNum equals totalPage, for example 3 of 3.
                loadMoreContainer.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int position = msg.arg1;
            if (msg.what == PERMISSION) {
                // The check receives the row's access role; only a true result continues to the
                // payment check.
                if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(position).getAccessRole())) {
                    isPay(position);
                }
            }
        }
    };

    /**
     * 判断是否付费过，如果付费过进入工具页，如果没有付费弹出提示框， 可以点击确认支付进行付费
     */
    private void isPay(final int position) {
        // Payment is asked for only when isPay is not y in any case and the price is not the
        // string 0; for example, price 5 with isPay n shows a dialog asking for 5.
        if (!"y".equalsIgnoreCase(dataList.get(position).getIsPay()) && !"0".equalsIgnoreCase(dataList.get(position).getPrice())) {
            baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该工具需要支付" + dataList.get(position).getPrice()
                    + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays with the tool's id and the type tool; on success the row is marked paid
                    // in memory, so the next tap skips the dialog, and the tool opens.
                    AlriTiaBo.browsePay(String.valueOf(dataList.get(position).getId()),
                            "tool", new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int tag, Result result) {
                                    baoZiPayDialog.dismiss();
                                    if (result.isSuccess()) {
                                        dataList.get(position).setIsPay("y");
                                        adapter.click(position);
                                    } else {
                                        // A failed payment hands the result to the buy dialog
                                        // instead of opening the tool.
                                        DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                                    }
                                }
                            });
                }
            });
            baoZiPayDialog.show();
        } else {
            adapter.click(position);
        }
    }

}
