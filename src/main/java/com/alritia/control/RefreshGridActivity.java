/*
 * Shows a paged grid of favourites, either tools or goods, chosen by the title extra given to
 * startIntent. onCreate reads the extra, wires the back button and the pull-to-refresh and
 * load-more handlers, then calls update(), which dispatches to updateUtil or updateGoods. Both
 * request the page in mPageNum, and each callback passes its captured page and refresh flag to
 * answered() before it touches the shared list, mPageNum or totalPage. For tools, a PERMISSION
 * message on handler checks the access role, and isPay then decides whether to ask for payment
 * before the row's click goes to the adapter.
 */
package com.alritia.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.GoodsAdapter;
import com.alritia.adapter.UtilGridAdapter;
import com.alritia.bo.AlriTiaBo;
import com.alritia.bo.FavoriteBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.GoodsData;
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
 * Shows one of two favorite grids. The title extra both labels the screen and selects which
 * request and adapter are used.
 */
public class RefreshGridActivity extends BaseActivity {
    /**
     * handler 消息：点击的工具需要判断权限和支付，arg1 为它在列表中的位置
     */
    public static final int PERMISSION = 1;

    /**
     * initView dereferences these views, so they must be bound to the layout set in onCreate
     * before initView runs.
     */
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreGird)
    private LoadMoreGridView loadMoreLMGV;

    /**
     * Extra key shared by startIntent, which writes it, and getIntentData, which reads it.
     */
    private static final String TITLE = "title";
    //收藏的工具
    public static final String UTIL = "收藏的工具";
    //收藏的商品
    public static final String GOODS = "收藏的商品";
    /**
     * Must equal UTIL or GOODS exactly for update() to load anything. Any other or empty title
     * leaves the grid blank.
     */
    private String title;
    /**
     * All tool rows loaded so far, across pages; handler and isPay index it by the grid position,
     * so a position there is a position in this list.
     */
    private List<UtilData> utilList = new ArrayList<>();
    private UtilGridAdapter utilAdapter;
    /**
     * All goods rows loaded so far, across pages, shared with goodsAdapter in the same way as
     * utilList.
     */
    private List<GoodsData> goodsList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;
    /**
     * Index of the next page to request. It advances only on a successful response, so a failed
     * request asks for the same page again.
     */
    private int mPageNum = 0;//开始加载的默认页
    /**
     * Page count from the last successful answer; it stays 0 until then, so a load-more before any
     * success finds 0 < 0 false and finishes loading. Example: the first answer gives totalPage 3
     * and mPageNum 1, load-more then asks pages 1 and 2, and after page 2 succeeds mPageNum is 3,
     * so the next load-more finishes.
     */
    private int totalPage;
    /**
     * When true, the next successful response clears the list before appending.
     */
    private boolean isRefresh;
    /**
     * Kept in a field so the pay callback can dismiss it; each payable tap in isPay replaces it
     * with a new dialog.
     */
    private HintDialog baoZiPayDialog;

    /**
     * Opens this screen; title must be UTIL or GOODS for the grid to load anything.
     */
    public static void startIntent(Context context, String title) {
        Intent intent = new Intent(context, RefreshGridActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView touches the views.
        setContentView(R.layout.activity_refresh_grid);

        // Order matters: initView shows title and update switches on it, so the extra is read
        // first.
        getIntentData();
        initView();
        update();
    }

    /**
     * A missing extra leaves title null, which update treats like an empty title.
     */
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
        loadMoreLMGV.setLoadMoreHandler(loadMoreHandler);
    }

    /**
     * The isEmpty check also keeps a null title out of the string switch, which would throw a
     * NullPointerException; a title matching neither case sends no request.
     */
    private void update() {
        if (!TextUtils.isEmpty(title)) {
            switch (title) {
                case UTIL:
                    updateUtil();
                    break;
                case GOODS:
                    updateGoods();
                    break;
            }
        }
    }

    /**
     * Only the back button uses this listener; other ids fall through and do nothing.
     */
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

    /**
     * A pull restarts from page 0 and marks the request as a refresh; the indicator is ended in
     * answered when the answer comes, not here.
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
     * Loads the next page while pages remain, otherwise stops load-more and shows a toast.
     */
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMoreContainer) {
            if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                loadMoreContainer.loadComplete();
            } else {
                loadMoreContainer.loadFinish();
                PrintUtil.toastMakeText("已加载完");
            }
        }
    };

    /**
     * Ends a pull's refresh when its answer comes. An answer for a page that is no longer the next
     * one (asked again before the first answer came, or overtaken by a refresh) is dropped.
     */
    private boolean answered(int page, boolean refresh, Result result) {
        // Every answer to a refresh request, even a failed or dropped one, ends the pull indicator
        // and resets load-more; the toast appears only for a successful answer that is still
        // current. Example: page 0 asked twice, the first answer moves mPageNum to 1, so the
        // second answer, still for page 0, returns false.
        if (refresh) {
            refreshPCFL.refreshComplete();
            loadMoreLMGV.resetLoadMore();
            if (result.isSuccess() && page == mPageNum) {
                PrintUtil.toastMakeText("刷新完成");
            }
        }
        return page == mPageNum;
    }

    /**
     * 更新工具
     */
    private void updateUtil() {
        // The page and refresh flag are captured when the request is made, so the callback judges
        // its answer by its own request and not by fields a later pull or load-more may have
        // changed.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.favoriteToolList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statuCode, Result result) {
                if (!answered(page, refresh, result)) {
                    return;
                }
                if (result.isSuccess()) {
                    if (refresh) {
                        // Cleared only after a success, so a failed refresh keeps the old rows on
                        // screen.
                        utilList.clear();
                    }

                    // The only place the page advances, after answered has confirmed this answer
                    // is for the current page.
                    mPageNum++;
                    totalPage = result.getTotalPage();

                    List<UtilData> list = result.getListObj(UtilData.class);
                    // A null or empty page adds nothing, yet the page still advances and the
                    // adapter is still created or notified.
                    if (list != null && list.size() != 0) {
                        utilList.addAll(list);
                    }
                    // The adapter holds this same list object, so the list is changed in place
                    // and never reassigned.
                    if (utilAdapter == null) {
                        // The first successful answer creates the adapter and attaches it to the
                        // grid; later answers only notify it.
                        utilAdapter = new UtilGridAdapter(mActivity, mInflater, utilList);
                        loadMoreLMGV.setAdapter(utilAdapter);
                    } else {
                        utilAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the list, mPageNum and totalPage stay as they were, so the same
                    // page can be asked again.
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 更新商品
     */
    private void updateGoods() {
        // Same flow as updateUtil, but on goodsList and goodsAdapter with the goods request.
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.favoriteGoodsList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statuCode, Result result) {
                if (!answered(page, refresh, result)) {
                    return;
                }
                if (result.isSuccess()) {
                    if (refresh) {
                        goodsList.clear();
                    }

                    mPageNum++;
                    totalPage = result.getTotalPage();

                    List<GoodsData> list = result.getListObj(GoodsData.class);
                    if (list != null && list.size() != 0) {
                        goodsList.addAll(list);
                    }
                    // Created on the first success and notified afterwards, as in updateUtil.
                    if (goodsAdapter == null) {
                        goodsAdapter = new GoodsAdapter(mActivity, mInflater, goodsList);
                        loadMoreLMGV.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * UtilGridAdapter 点击工具后发来 PERMISSION，arg1 为位置：有权限时再判断是否需要支付
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // msg.arg1 indexes utilList; isPay runs only when showNoPermissionDialog returns true.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PERMISSION) {
                if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, utilList.get(msg.arg1).getAccessRole())) {
                    isPay(msg.arg1);
                }
            }
        }
    };

    /**
     * 判断是否付费过，如果付费过进入工具页，如果没有付费弹出提示框， 可以点击确认支付进行付费
     */
    private void isPay(final int position) {
        // Payment is asked only when isPay is not "y" in any case and price is not exactly "0".
        // Example: isPay "n" and price "5" shows the dialog; isPay "Y" or price "0" goes straight
        // to the adapter click; a null isPay counts as unpaid.
        if (!"y".equalsIgnoreCase(utilList.get(position).getIsPay()) && !"0".equalsIgnoreCase(utilList.get(position).getPrice())) {
            baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该工具需要支付" + utilList.get(position).getPrice()
                    + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays for this tool by its id as text, with "tool" as the kind.
                    AlriTiaBo.browsePay(String.valueOf(utilList.get(position).getId()),
                            "tool", new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int tag, Result result) {
                                    // The dialog is dismissed on every answer, success or failure.
                                    baoZiPayDialog.dismiss();
                                    if (result.isSuccess()) {
                                        // Marked paid locally so the next tap on this row skips
                                        // the dialog without reloading the list.
                                        utilList.get(position).setIsPay("y");
                                        utilAdapter.click(position);
                                    } else {
                                        // On failure the result is handed to showBaoZiBuyDialog
                                        // instead of opening the tool.
                                        DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                                    }
                                }
                            });
                }
            });
            baoZiPayDialog.show();
        } else {
            utilAdapter.click(position);
        }
    }
}
