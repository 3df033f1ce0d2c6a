/*
 * Reward tab: a paged list of RewardData from RewardBo.taskIndex, sorted by sortType in descending
 * order and optionally limited to a date range. The list has a header of shortcut links and a
 * floating publish button that hides or shows with vertical drags. There is also a date-range
 * dialog, a paid "peek" confirmation and a one-time guide. Every refresh path (updateUI, refresh,
 * date confirm) goes through autoRefresh to onRefreshBegin, which resets pageNum and calls update.
 * The reply callback drops pages that are no longer current, then replaces or appends rows.
 */
package com.alritia.control.reward.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.adapter.RewardAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.cache.Storage;
import com.alritia.control.BaseFragment;
import com.alritia.control.my.MyProclamationActivity;
import com.alritia.control.reward.ProclamationActivity;
import com.alritia.control.reward.RewardActivity;
import com.alritia.control.reward.WaitProclamationActivity;
import com.alritia.dialog.DateTimeDialog;
import com.alritia.dialog.GuideDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.RewardData;
import com.alritia.popupView.FiltratePopupView;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**悬赏
 */
public class RewardFragment extends BaseFragment {

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.load_more)
    private LoadMoreListView mLoadMore;
    @FindViewById(id = R.id.releaseProclamation)
    private ImageButton releaseProclamationIBtn;

    private HeadView headView;
    private RewardAdapter adapter;
    private FiltratePopupView sortPopupView;
    private List<RewardData> dataList = new ArrayList<>();
    /**包子消耗提醒框*/
    private HintDialog baoZiHintDialog;
    /**
     * Used only to reset the touch tracker's positions when a finger lifts.
     */
    private int screenHeight;
    /**
     * Next page to request, counting from 0; it advances only after a successful reply for that
     * page.
     */
    private int pageNum = 0;
    private int totalPage; // 总页码
    /**
     * Set by pull-down and worked out again on each load-more; the reply callback never clears it.
     */
    private boolean isRefresh; // 用于终止更多和清理刷新
    /**
     * True only between a date confirm and the refresh it starts, so that one refresh keeps
     * beginTime and endTime.
     */
    private boolean isDate; // 筛选日期用来处理请求date的标示
    private String sortType = "updateTime";
    private DateTimeDialog dateTimeDialog;
    private String beginTime, endTime;
    /**当前进行中的加载更多，请求返回后结束*/
    private DefaultLoadMore pendingLoadMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run before update, because the reply callback uses the refresh layout and
        // the list bound here.
        View view = setContentView(inflater, R.layout.fragment_reward, container);
        initView();
        update();
        // Runs on every view creation, but the stored flag limits the dialog to the first time.
        guide();
        return view;
    }

    public void updateUI() {
        // Triggers the pull-down handler, so a new page 0 replaces the list.
        refreshPCFL.autoRefresh();
    }

    /**
     * 初始化view
     */
    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display height in pixels, taken once when the view is built.
        screenHeight = dm.heightPixels;
        backIBtn.setVisibility(View.GONE);
        titleTV.setText("悬赏");
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        mLoadMore.setLoadMoreHandler(loadMoreHandler);
        mLoadMore.setOnTouchListener(touchListener);
        headView = new HeadView(mActivity);
        // Header sits above the rows, so the list's positions are offset by one from dataList
        // indexes.
        mLoadMore.addHeaderView(headView);
        releaseProclamationIBtn.setOnClickListener(listener);
        // 日期筛选
        dateTimeDialog = new DateTimeDialog(mActivity, dialogListener);
    }

    /**
     * 更新，获取接口
     */
    private void update() {
        final boolean refresh = isRefresh;
        final int page = pageNum;
        // beginTime and endTime are read here when the request starts, which is why onRefreshBegin
        // can reset isDate right after.
        RewardBo.taskIndex(sortType, "desc", String.valueOf(page), beginTime, endTime,
                new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int id, Result result) {
                        // 刷新完成后
                        if (refresh) {
                            // Called on every reply to a refresh, success or not, so the spinner
                            // closes and a finished load-more is re-armed.
                            refreshPCFL.refreshComplete();
                            mLoadMore.resetLoadMore();
                        }
                        // Read from the field, not copied at request time, so whichever reply
                        // comes back first completes and clears it.
                        if (pendingLoadMore != null) {
                            pendingLoadMore.loadComplete();
                            pendingLoadMore = null;
                        }
                        // 已不是下一页的返回（被刷新取代）不再处理
                        if (page != pageNum) {
                            // A reply for a page other than pageNum (for example page 2 after a
                            // pull-down reset to 0) is dropped after the indicators are closed.
                            return;
                        }
                        if (result.isSuccess()) {
                            // Example: reply for page 0 with 4 total pages sets pageNum 1, so
                            // load-more continues through page 3.
                            pageNum += 1;
                            totalPage = result.getTotalPage();
                            if (refresh) { // 刷新为true，加载为false
                                dataList.clear();
                            }
                            if (result.getListObj(RewardData.class) != null
                                    && result.getListObj(RewardData.class).size() != 0) {

                                dataList.addAll(result.getListObj(RewardData.class));
                            }
                            if (adapter == null) {
                                adapter = new RewardAdapter(mActivity, mInflater, dataList);
                                mLoadMore.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            if (refresh) {
                                PrintUtil.toastMakeText("刷新完成");
                            }
                        } else {
                            // pageNum stays the same, so the next load-more asks for the same page
                            // again.
                            result.printErrorMsg();
                        }
                    }
                });
    }

    /**排序条件变化后调用*/
    public void refresh(String sort) {
        // Stored before the refresh, so page 0 and every later page use the new order.
        sortType = sort;
        refreshPCFL.autoRefresh();
    }

    /**下拉刷新*/
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            pageNum = 0;
            // 日期不存在时，将日期置空
            if (!isDate) {
                // A plain pull-down drops any earlier date range; a refresh started by
                // confirmFiltrate keeps it.
                beginTime = null;
                endTime = null;
            }
            update();
            // Cleared only after update has read the dates, so later load-more pages still use the
            // range until the next plain pull-down.
            isDate = false;
        }
    };

    /**上拉加载*/
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {

        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            // Before any successful reply totalPage is 0, so the list reports fully loaded.
            if (pageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = pageNum == 0;
                // Stored for update's callback to complete once a reply arrives.
                pendingLoadMore = loadMore;
                update();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }

    };

    /**列表头布局*/
    private class HeadView extends LinearLayout {

        @FindViewById(id = R.id.date)
        private TextView dateTV;
        @FindViewById(id = R.id.boutique)
        private LinearLayout boutiqueLL;
        @FindViewById(id = R.id.reward)
        private LinearLayout rewardLL;
        @FindViewById(id = R.id.proclamation)
        private LinearLayout proclamationLL;
        @FindViewById(id = R.id.filtrate)
        private ImageButton filtrateIBtn;
        @FindViewById(id = R.id.sort)
        private ImageButton mSort;
        @FindViewById(id = R.id.release_proclamation)
        private TextView mReleaseProclamation;

        public HeadView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_main_reward_head, this, true);
            // Binds the @FindViewById fields of this header to the views just inflated into it.
            InjectedView.init(this, this);
            // 监听
            boutiqueLL.setOnClickListener(listener);
            rewardLL.setOnClickListener(listener);
            proclamationLL.setOnClickListener(listener);
            mReleaseProclamation.setOnClickListener(listener);
            // Filter and sort buttons use this header's own listener; the other links share the
            // fragment's listener.
            filtrateIBtn.setOnClickListener(clickListener);
            mSort.setOnClickListener(clickListener);
            // Header shows today's date, formatted once when the header is built.
            dateTV.setText(TimeUtil.parseString("yyyy年MM月dd日", new Date()));
        }

        /**点击事件监听*/
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.filtrate:
                        dateTimeDialog.show();
                        break;
                    case R.id.sort:
                        showFiltratePopup(); break;
                }
            }
        };

        /**显示筛选popup*/
        private void showFiltratePopup() {
            // Created on first use and reused after that, so it keeps its state between openings.
            if (sortPopupView == null) {
                sortPopupView = new FiltratePopupView(mActivity);
            }
            sortPopupView.showAsDropDown(mSort,
                    Gravity.CENTER, 0, 0);
        }
    }

    /**点击事件监听*/
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.boutique: // 精品
                    RewardActivity.startIntent(mActivity); break;
                case R.id.reward: // 征途
                    MyProclamationActivity.startIntent(mActivity); break;
                case R.id.proclamation: // 等我揭榜
                    WaitProclamationActivity.startIntent(mActivity); break;

                // The floating button and the header link both fall through to the same publish
                // screen.
                case R.id.releaseProclamation: // 悬浮按钮
                case R.id.release_proclamation: // 头布局的发布悬赏令
                    ProclamationActivity.startIntent(mActivity); break;
            }
        }
    };

    /**弹出框点击事件监听*/
    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dateTimeDialog.dismiss();
                    break;
                case R.id.confirm:
                    // Cancel only closes the dialog; confirm closes it only if the range passes
                    // the checks.
                    confirmFiltrate();
                    break;
            }
        }
    };

    /**touch事件处理*/
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // pMove holds the last position seen, so each move is measured from the previous one, not
        // from the touch-down.
        float yDown, yMove, pMove;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    yDown = event.getRawY();
                    pMove = yDown;
                    break;
                case MotionEvent.ACTION_MOVE:
                    yMove = event.getRawY();
                    // Example: pMove 500 and yMove 480 is more than 10 px up, so the button hides;
                    // 495 is within 10 px and changes nothing.
                    if (yMove < pMove - 10) {
                        if (pMove - yMove < 10) {
                            return false;
                        }
                        // 悬浮按钮上滑
                        if (yMove < pMove - 10) {
                            releaseProclamationIBtn.setVisibility(View.GONE);
                        }
                    } else if (yMove > pMove + 10) {
                        if (yMove - pMove < 10) {
                            return false;
                        }
                        // 悬浮按钮下滑
                        if (yMove > pMove + 10) {
                            releaseProclamationIBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    // Updated on every move, so a slow drag in steps under 10 px never toggles the
                    // button.
                    pMove = yMove;
                    break;
                case MotionEvent.ACTION_UP:
                    // Setting all three to the screen height clears the tracker between gestures.
                    yDown = screenHeight;
                    yMove = screenHeight;
                    pMove = screenHeight;
                    break;
            }
            // Always false, so the list still scrolls and the pull-to-refresh still sees the
            // touch.
            return false;
        }
    };

    /**
     * 显示包子额外消耗提醒框
     * @param msg
     */
    public void showBaoZiHintDialog(Message msg) {

        // msg.arg1 is used directly as an index into dataList; id and operateId are read now, so a
        // later list change does not affect the request.
        final String id = String.valueOf(dataList.get(msg.arg1).getId());
        final String operateId = String.valueOf(dataList.get(msg.arg1).getOperateId());
        baoZiHintDialog = new HintDialog(mActivity, "支付确认",
                "偷看该内容需要" + dataList.get(msg.arg1).getBaozi() + "个包子",
                "确认支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baoZiHintDialog.dismiss();
                RewardBo.taskPeek(id, operateId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int id, Result result) {
                        if (result.isSuccess()) {
                            // A successful peek reloads the list from page 0 through autoRefresh.
                            updateUI();
                        } else {
                            // On failure the buy dialog is shown, built from the failed result.
                            DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                        }
                    }
                });
            }
        });
        baoZiHintDialog.show();
    }

    /**筛选之后触发*/
    private void confirmFiltrate() {
        String startDate = dateTimeDialog.getStartDate();
        String overDate = dateTimeDialog.getOverDate();
        // Each date is split on "-" into three fields and compared field by field as integers.
        String[] s1 = startDate.split("-");
        String[] s2 = overDate.split("-");
        if (Integer.parseInt(s1[0]) > Integer.parseInt(s2[0])) {
            PrintUtil.toastMakeText("结束时间不能小于起始时间");
            return;
        }
        // Example: start fields 5,3,1 against end 5,2,9 match in the first field, then 3 > 2 is
        // rejected; equal dates pass.
        if (Integer.parseInt(s1[0]) == Integer.parseInt(s2[0])) {
            if (Integer.parseInt(s1[1]) > Integer.parseInt(s2[1])) {
                PrintUtil.toastMakeText("结束时间不能小于起始时间");
                return;
            }
            if (Integer.parseInt(s1[1]) == Integer.parseInt(s2[1])) {
                if (Integer.parseInt(s1[2]) > Integer.parseInt(s2[2])) {
                    PrintUtil.toastMakeText("结束时间不能小于起始时间");
                    return;
                }
            }
        }
        dateTimeDialog.dismiss();
        isDate = true;
        beginTime = startDate;
        endTime = overDate;
        // Goes through onRefreshBegin, which keeps the new range because isDate is true.
        refreshPCFL.autoRefresh(); // 直接调用下拉刷新
    }

    /**新手指导*/
    private void guide() {
        if (!Storage.getBooleanValue(mActivity, "guideReward")) {
            // Flag is stored before the dialog shows, so it will not appear again even if closed
            // early.
            Storage.setBooleanValue(mActivity, "guideReward", true);
            new GuideDialog(mActivity, 5).show();
        }
    }
}
