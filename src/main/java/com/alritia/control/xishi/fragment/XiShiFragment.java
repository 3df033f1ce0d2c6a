/*
 * Shows the goods grid with a banner carousel header, backed by a pull-to-refresh frame and a
 * load-more grid. update is the single loader: on refresh it also fetches the banner index, and it
 * always fetches one page of goods for mPageNum. The refresh and load-more handlers set isRefresh
 * and the page before calling update, and the goods callback advances mPageNum, records totalPage
 * and either replaces or appends rows in dataList, which the adapter shares.
 */
package com.alritia.control.xishi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.GoodsAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.XiShiBo;
import com.alritia.control.BaseFragment;
import com.alritia.entity.GoodsData;
import com.alritia.entity.GoodsIndexData;
import com.alritia.view.CarouselPagerView;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreGridView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class XiShiFragment extends BaseFragment{

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout refreshPCFL;
    @FindViewById(id = R.id.loadMoreGird)
    private LoadMoreGridView loadMoreLMGV;
    private CarouselPagerView carouselPagerViewCPV;//轮播图
    private List<GoodsData> dataList=new ArrayList<>();//数据源
    private GoodsAdapter goodsAdapter;//商品适配器
    /**
     * Index of the next page to request; it starts at 0 and moves to page+1 only after a
     * successful goods response.
     */
    private int mPageNum=0;
    private int totalPage;//总页数
    private boolean isRefresh=true;//是否刷新 true刷新 ，false加载更多

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContentView = setContentView(inflater, R.layout.activity_refresh_grid, container);
        initView();
        // The first load runs as a refresh, since isRefresh starts true and mPageNum at 0.
        update();
        return mContentView;
    }

    private void initView(){
        backIBtn.setVisibility(View.GONE);
        titleTV.setText("西市");
        refreshPCFL.setPtrHandler(ptrDefaultHandler);
        refreshPCFL.disableWhenHorizontalMove(true);
        carouselPagerViewCPV=new CarouselPagerView(mActivity);
        // The carousel is added as a grid header so it scrolls with the goods.
        loadMoreLMGV.addHeaderView(carouselPagerViewCPV);
        loadMoreLMGV.setLoadMoreHandler(loadMoreHandler);
    }

    private void update(){
        if(isRefresh){
            XiShiBo.goodsIndex(new NewResultCallBack() {
                @Override
                public void onResultSuccess(int requestCode, Result result) {
                    if(result.isSuccess()){
                        GoodsIndexData data=result.getObj(GoodsIndexData.class);
                        List<String> picUrls=new ArrayList<>();
                        List<Integer> ids=new ArrayList<>();
                        for (GoodsIndexData.BannerListBean bans:data.getBannerList()) {
                            picUrls.add(bans.getPic());
                            ids.add(bans.getTargetId());
                        }
                        // An empty banner list leaves the carousel untouched rather than clearing
                        // it.
                        if(picUrls.size()!=0)
                        carouselPagerViewCPV.setShopBannerList(picUrls,ids);
                    }else{
                        result.printErrorMsg();
                    }
                }
            });
        }

        // The mode and page are captured now because later refresh or load-more calls can change
        // the fields before this response returns.
        final boolean refresh=isRefresh;
        final int page=mPageNum;
        XiShiBo.goodsList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int requestCode, Result result) {
                // The refresh indicator and load-more state are reset for any refresh response,
                // successful or not.
                if(refresh){
                    refreshPCFL.refreshComplete();
                    loadMoreLMGV.resetLoadMore();
                }
                if(result.isSuccess()){
                    // A load-more response is dropped once another response has moved mPageNum,
                    // for example a page-2 reply arriving after a refresh has set mPageNum to 1.
                    if(!refresh && page!=mPageNum){
                        return;
                    }
                    mPageNum=page+1;
                    totalPage=result.getTotalPage();
                    if(refresh){
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    dataList.addAll(result.getListObj(GoodsData.class));
                    // The adapter is created once around dataList, so later pages only need a
                    // change notification.
                    if(goodsAdapter==null){
                        goodsAdapter=new GoodsAdapter(mActivity,mInflater,dataList);
                        loadMoreLMGV.setAdapter(goodsAdapter);
                    }else{
                        goodsAdapter.notifyDataSetChanged();
                    }
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }

    private PtrDefaultHandler ptrDefaultHandler=new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh=true;
            mPageNum=0;
            update();
        }
    };

    private LoadMoreHandler loadMoreHandler=new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMoreContainer) {
            // Example: with totalPage 3, pages 0, 1 and 2 can load; once mPageNum reaches 3 the
            // grid reports that everything is loaded.
            if(mPageNum<totalPage){
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh=mPageNum==0;
                update();
                // loadComplete is called right after starting the request, not when its response
                // arrives.
                loadMoreContainer.loadComplete();
            }else{
                PrintUtil.toastMakeText("已加载完");
                loadMoreContainer.loadFinish();
            }
        }
    };
}
