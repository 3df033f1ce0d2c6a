/*
 * Shows a date-filtered, paged list of articles with pull-to-refresh and load-more, and gates each
 * tap on access rights and a bun payment. Refresh resets the page to 0 and increments a counter.
 * update copies the state at request time and drops any response whose counter or page has since
 * changed. A fresh response replaces the list and a load-more response appends to it, with the
 * adapter built on the first success. refreshClockInData stores the dates and triggers a refresh,
 * and adapterClick passes through the permission check, then isPay, then the pay dialog.
 */
package com.alritia.control.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.adapter.ClockInAdapter;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseFragment;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.ArticleListData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ClockInFragment extends BaseFragment {

    /**
     * When true, the next response clears the list and stops the refresh and load-more indicators.
     */
    private boolean isRefresh;//false是加载

    /**
     * A plain pull-to-refresh clears the dates; only a refresh started with this flag set keeps
     * them.
     */
    private boolean isReset;//用于判断是用户自动刷新还是用户主动刷新
    private boolean isToast;//用于判断是否弹出Toast
    private String startDate;//筛选的起始日期
    private String overDate;//筛选的结束日期


    @FindViewById(id = R.id.pullToRefresh)
    private PtrClassicFrameLayout pullToRefreshPCFL;
    @FindViewById(id = R.id.loadMore)
    private LoadMoreListView loadMoreLMLV;

    private HintDialog baoZiPayDialog;//包子支付Dialog

    private ClockInAdapter adapter;

    private List<ArticleListData> dataList = new ArrayList<>();

    /**
     * Stays 0 until the first successful response, so load-more before that takes the finished
     * branch because 0 < 0 is false.
     */
    private int totalPage;//记录总和页数，作用于判断是否已经加载完列表
    private int mPageNum = 0; //记录当前页数，作用于刷新加载请求mPageNum的值，默认为0
    private int mRefreshCount = 0;//每次下拉刷新加一，用于丢弃刷新之前发出的请求结果
    public static ClockInFragment newInstance() {
        Bundle bundle = new Bundle();
        ClockInFragment fragment = new ClockInFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_refresh_list, container);
        initView();
        update();
        return view;
    }

    /**
     * 筛选
     */
    public void refreshClockInData(String startDate , String overDate){
        this.startDate = startDate;
        this.overDate = overDate;
        isReset=true;//用户主动刷新
        isToast = true;//弹出Toast
        // autoRefresh leads into onRefreshBegin, which keeps these dates because isReset is true.
        pullToRefreshPCFL.autoRefresh();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //设置下拉刷新PtrFrameLayout和加载更多LoadMoreListView相关监听
        pullToRefreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    /**
     * 更新数据
     */
    private void update() {
        //分页请求打卡列表数据
        final boolean refresh = isRefresh;
        final boolean filter = isToast;
        final int page = mPageNum;
        final int refreshCount = mRefreshCount;
        HomeBo.articleList(startDate , overDate  , String.valueOf(mPageNum), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int position, Result result) {
                //停止刷新
                if (refresh) {
                    // The indicators are stopped even for stale or failed refresh responses.
                    pullToRefreshPCFL.refreshComplete();
                    loadMoreLMLV.resetLoadMore();
                }
                // Example: a refresh during a page-2 load raises mRefreshCount from 1 to 2, so the
                // late page-2 response returns here without touching the list.
                if (refreshCount != mRefreshCount || page != mPageNum) {
                    return;
                }
                if (result.isSuccess()) {
                    // The page advances only on success; after page 0 succeeds, the next load asks
                    // for "1".
                    mPageNum++;
                    //更新当前页的总页数
                    totalPage = result.getTotalPage();
                    //1.判断是否刷新
                    //2.如果为刷新则执行清空列表数据操作，然后添加数据到列表最后面，然后执行adapter的更新请求，
                    //3.如果为加载则添加数据到列表最后面，然后执行adapter的更新请求
                    if (refresh){
                        // The message depends on the filter snapshot, so a date-filter refresh
                        // reports completion of the filter.
                        PrintUtil.toastMakeText(filter ? "筛选完成" : "刷新完成");
                        if (mActivity instanceof MainActivity){
                            ((MainActivity)mActivity).handler.sendEmptyMessage(101);
                        }
                        dataList.clear();
                    }
                    dataList.addAll(result.getListObj(ArticleListData.class));
                        //实现列表adapter中的更新请求
                    if (adapter == null) {
                        // The adapter shares dataList, so later clear and addAll reach it through
                        // notifyDataSetChanged.
                        adapter = new ClockInAdapter(mActivity, mInflater, dataList);
                        loadMoreLMLV.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (!isReset){
                startDate = "";
                overDate = "";
            }
            isRefresh=true;//为刷新列表
            // Raising the counter makes any request still in flight stale.
            mRefreshCount++;
            //首先把页数设置为0,作用于上拉加载更多的请求参数pageNum
            mPageNum = 0;
            update();
            // update has already copied isToast and the dates, so clearing the flags here affects
            // only later refreshes.
            isToast=false;
            isReset=false;
        }
    };

    /**
     * 上拉加载更多
     */
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore defaultLoadMore) {
            //判断是否加载结束（当前页数小于总和页数表明可以继续加载)
            if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                // The load is marked complete as soon as the request is sent, not when its
                // response arrives.
                defaultLoadMore.loadComplete();//本次加载完成
            } else {//结束加载更多
                PrintUtil.toastMakeText("已加载完");
                defaultLoadMore.loadFinish();
            }
        }
    };

    /**
     * ListView Adapter 中的点击：先检查访问权限，有权限再检查是否需要支付包子。
     */
    public void adapterClick(final int position) {
        // isPay runs only when the permission dialog helper returns true for the item's access
        // role.
        if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(position).getAccessRole())) {
            isPay(position);
        }
    }



    /**
     * 检测是否支付
     */
    private void isPay(final int position) {
        // The item is free if isPay is "y" in any case or the price is "0"; for example, price "5"
        // with isPay "n" opens a dialog asking for 5 buns.
        if ("y".equalsIgnoreCase(dataList.get(position).getIsPay()) || "0".equalsIgnoreCase(dataList.get(position).getPrice())) {
            adapter.click(position);
        } else {
            baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该文章需要支付" + dataList.get(position).getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is turned into text and paid for as type "article".
                    AlriTiaBo.browsePay(dataList.get(position).getId() + "", "article", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int i, Result result) {
                            // The dialog closes whatever the result.
                            baoZiPayDialog.dismiss();
                            if (result.isSuccess()) {
                                // The item is marked as paid locally, so later taps skip the
                                // dialog.
                                dataList.get(position).setIsPay("y");//已经支付
                                adapter.click(position);
                            } else {
                                // On failure, the result is handed to the buy-buns dialog.
                                DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                            }
                        }
                    });
                }
            });
            baoZiPayDialog.show();
        }
    }
}
