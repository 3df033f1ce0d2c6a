/*
 * Shows a paged, pull-to-refresh list of reward entries loaded through RewardBo.taskFine, and lets
 * the user pay to peek at one of them. Pull-to-refresh, the handler's REFRESH message, a paid peek
 * and a result code 1 from a child screen all restart from page 0. The load-more footer asks for
 * the next page while mPageNum is below totalPage. update captures the page and the refresh flag
 * at call time, so answers overtaken by a newer refresh are dropped, and only a successful answer
 * advances mPageNum.
 */
package com.alritia.control.reward;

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
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.RewardAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.RewardData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RewardActivity extends BaseActivity{
    public static final int REFRESH = 1;
    public static final int PEEK = 2;

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreList)
    private LoadMoreListView loadMoreLMLV;

    /**
     * Rows shown by the adapter; the same list is cleared and extended in place, so the adapter
     * built on the first success keeps seeing it.
     */
    private List<RewardData> dataList = new ArrayList<>();
    private RewardAdapter adapter;
    /**
     * Next page to request, counted from 0; it rises by one for each successful page, so a failed
     * page is asked for again.
     */
    private int mPageNum = 0;
    /**
     * Page count from the last successful answer; while it is 0, load-more reports the end of the
     * list.
     */
    private int totalPage;
    /**
     * Tells the next update whether its answer replaces the rows instead of appending to them.
     */
    private boolean isRefresh;
    /** True while a page request is in flight. */
    private boolean isLoading;

    private HintDialog baoZiHintDialog;

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, RewardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);
        initView();
        update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what ProclamationActivity sets after a successful publish; autoRefresh
        // starts the pull-to-refresh flow, which reloads from page 0.
        if (resultCode == 1){
            refreshPCFL.autoRefresh();
        }
    }

    private void initView() {
        titleTV.setText("精品");
        backIBtn.setOnClickListener(listener);
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
        loadMoreLMLV.setDividerHeight(Window.toPx(10));
    }

    private void update() {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        isLoading = true;
        RewardBo.taskFine(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int flag, Result result) {
                isLoading = false;
                // The header is closed only for a refresh request it is still showing; a REFRESH
                // message or a peek reload has no header to close.
                boolean pulled = refresh && refreshPCFL.isRefreshing();
                if (pulled) {
                    refreshPCFL.refreshComplete();
                }
                // An answer for a page that is no longer the next one (overtaken by a refresh) is
                // dropped.
                if (page != mPageNum) {
                    return;
                }
                // Example: after pages 0 and 1 have loaded, mPageNum is 2; a refresh answer for
                // page 0 then clears the rows, refills them and leaves mPageNum at 1.
                if(result.isSuccess()) {
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if(refresh){
                        dataList.clear();
                    }
                    if (result.getListObj(RewardData.class) != null && result.getListObj(RewardData.class).size() != 0) {
                        dataList.addAll(result.getListObj(RewardData.class));
                    }
                    if(adapter == null){
                        adapter = new RewardAdapter(RewardActivity.this, mInflater, dataList);
                        loadMoreLMLV.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    if (pulled) {
                        PrintUtil.toastMakeText("刷新完成");
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // REFRESH reloads from page 0 without the pull header, and PEEK carries the row index
            // in arg1.
            switch (msg.what) {
                case REFRESH:
                    isRefresh = true;
                    mPageNum = 0;
                    update();
                    break;
                case PEEK:
                    showBaoZiHintDialog(msg);

                    break;
            }

        }
    };
    private void showBaoZiHintDialog(Message msg) {
        // The id, operate id and price are read from the row at arg1 when the dialog is built, and
        // a new dialog replaces the field each time.
        final String id = String.valueOf(dataList.get(msg.arg1).getId());
        final String operateId = String.valueOf(dataList.get(msg.arg1).getOperateId());
        baoZiHintDialog = new HintDialog(mActivity, "支付确认", "偷看该内容需要" + dataList.get(msg.arg1).getBaozi() + "个包子", "确认支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baoZiHintDialog.dismiss();
                RewardBo.taskPeek(id, operateId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int flag, Result result) {
                        if (result.isSuccess()){
                            // After a successful payment the list is reloaded from page 0; a
                            // failed result goes to showBaoZiBuyDialog instead.
                            isRefresh = true;
                            mPageNum = 0;
                            update();
                        } else {
                            DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                        }
                    }
                });
            }
        });
        baoZiHintDialog.show();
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
            mPageNum = 0;
            update();
            // update() only starts the request; the header closes when the response arrives.
            loadMoreLMLV.resetLoadMore();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            // While a request is in flight, the footer is released without starting a second
            // request, so the same page is not asked for twice.
            if (isLoading) {
                loadMore.loadComplete();
                return;
            }
            // Example: with totalPage 3, pages 0 to 2 load and mPageNum reaches 3, at which point
            // the footer is marked finished.
            if(mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                // The footer is released at once, and the rows appear when the answer arrives.
                loadMore.loadComplete();

            }else {
                loadMore.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };
}
