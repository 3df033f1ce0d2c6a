/*
 * Fills one refreshable list with one of three kinds of home content, chosen by the TYPE argument:
 * a live/video header, date-filtered articles, or categories. Pull-to-refresh and load-more share
 * mPageNum, totalPage and isRefresh, and update sends each request to the loader for the chosen
 * module. Each loader snapshots its page, refresh and filter flags, lets answered end the refresh
 * and drop stale pages, then moves mPageNum on and fills its list. refreshClockInData starts a
 * refresh that keeps a given date range. Article taps pass an access check and, when unpaid, a
 * payment dialog.
 */
package com.alritia.control.main.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.adapter.BigClassAdapter;
import com.alritia.adapter.ClockInAdapter;
import com.alritia.adapter.UtilAdapter;
import com.alritia.bo.HomeBo;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseFragment;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.SelectDialog;
import com.alritia.entity.ArticleListData;
import com.alritia.entity.CategoryListData;
import com.alritia.entity.VideoListData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MainContentFragment extends BaseFragment
{
    /**
     * Argument key for one of the three module codes below; any other value makes update send
     * nothing.
     */
    public static final String TYPE = "type";
    public static final int PUNCH_CARD_MODULE = 2;
    public static final int BIG_CLASS_MODULE = 1;
    public static final int UTIL_MODULE = 3;
    /**
     * Read from the arguments once in onCreateView, it fixes which loader update calls.
     */
    private int moduleClassification;
    /**
     * Date range sent with article requests; onRefreshBegin empties both fields unless isReset is
     * set.
     */
    private String startDate;
    private String overDate;
    private List<ArticleListData> articleList = new ArrayList<>();
    private List<CategoryListData> categoryList = new ArrayList<>();
    private UtilAdapter utilAdapter;
    private ClockInAdapter clockInAdapter;
    private BigClassAdapter bigClassAdapter;
    private HeadView headView;
    /**
     * Index of the next page to request, which is also the number of pages applied; all three
     * loaders share it.
     */
    private int mPageNum = 0;
    private HintDialog baoZiPayDialog;
    
    @FindViewById(id = R.id.pullToRefresh)
    private PtrClassicFrameLayout pullToRefreshPCFL;
    
    @FindViewById(id = R.id.loadMore)
    private LoadMoreListView loadMoreLMLV;
    /**
     * isRefresh means the next request replaces the list. isReset means the coming refresh keeps
     * the dates. isToast means the coming refresh ends with the filter toast.
     */
    private boolean isRefresh;
    private boolean isReset;
    private boolean isToast;
    /**
     * Page count from the last successful answer. It is 0 until one arrives, so a load-more before
     * that reports the list as finished.
     */
    private int totalPage;
    
    
    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // getBundleData must run before initView and update, because both branch on
        // moduleClassification; the first update asks for page 0.
        View view = setContentView(inflater, R.layout.fragment_refresh_list, container);
        
        getBundleData();
        initView();
        update();
        return view;
    }
    
    /**
     * autoRefresh leads to onRefreshBegin, which reads both flags: the refresh keeps this range
     * and ends with the filter toast rather than the refresh toast.
     */
    public void refreshClockInData (String startTime, String endTime)
    {
        this.startDate = startTime;
        this.overDate = endTime;
        isReset = true;
        isToast = true;
        pullToRefreshPCFL.autoRefresh();
    }
    
    private void getBundleData ()
    {
        // Arguments must be set before this runs. A missing TYPE key gives 0, which matches no
        // module.
        moduleClassification = getArguments().getInt(TYPE);
    }
    
    private void initView ()
    {
        pullToRefreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
        if (moduleClassification == BIG_CLASS_MODULE)
        {
            // Only the big-class list gets spacing and an adapter up front; the other modules set
            // their adapter on their first successful answer.
            loadMoreLMLV.setDividerHeight(Window.toPx(10));
            // A list draws its header only with an adapter; this one has no rows, the live header is its content.
            bigClassAdapter = new BigClassAdapter(mActivity, mInflater, null);
            loadMoreLMLV.setAdapter(bigClassAdapter);
        }
    }
    
    private void update ()
    {
        if (moduleClassification == BIG_CLASS_MODULE)
        {
            updateBigClassData();
        }
        else if (moduleClassification == PUNCH_CARD_MODULE)
        {
            updateClockInData();
        }
        else if (moduleClassification == UTIL_MODULE)
        {
            updateUtilData();
        }
    }
    
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler()
    {
        @Override
        public void onRefreshBegin (PtrFrameLayout frame)
        {
            // A manual pull clears the date range; only a refresh started by refreshClockInData
            // keeps it.
            if (!isReset)
            {
                startDate = "";
                overDate = "";
            }
            isRefresh = true;
            mPageNum = 0;
            // The loader snapshots isToast inside this call, before the line below clears it, so
            // the filter toast still belongs to this refresh. The two flags are then reset for
            // later pulls.
            update();
            isToast = false;
            isReset = false;
        }
    };
    
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler()
    {
        @Override
        public void onLoadMore (DefaultLoadMore loadMore)
        {
            // Unlike a pull, load-more marks its footer complete right after sending the request
            // rather than when the answer comes.
            if (mPageNum < totalPage)
            {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                loadMore.loadComplete();
            }
            else
            {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };
    
    /**
     * Ends a pull's refresh when its answer comes, with the toast that the pull asked for. An
     * answer for a page that is no longer the next one (asked again before the first answer came,
     * or overtaken by a refresh) is dropped.
     */
    private boolean answered (int page, boolean refresh, boolean filter, Result result)
    {
        if (refresh)
        {
            pullToRefreshPCFL.refreshComplete();
            loadMoreLMLV.resetLoadMore();
            // The toast needs both success and a current page. Example: a pull sets mPageNum to 0,
            // and its page-0 answer matches, toasts and lets the loader move mPageNum to 1.
            if (result.isSuccess() && page == mPageNum)
            {
                PrintUtil.toastMakeText(filter ? "筛选完成" : "刷新完成");
            }
        }
        // Callers return when this is false, before they touch mPageNum or any list.
        return page == mPageNum;
    }
    
    private void updateBigClassData ()
    {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        final boolean filter = isToast;
        // This answer fills only the header; the list has no rows of its own. Page numbers are
        // sent as strings.
        HomeBo.videoList(String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess (int code, Result result)
            {
                if (!answered(page, refresh, filter, result))
                {
                    return;
                }
                if (result.isSuccess())
                {
                    mPageNum++;
                    VideoListData videoListData = result.getObj(VideoListData.class);
                    totalPage = videoListData.getTotalPage();
                    // The header is hidden when there are no herald entries and no live item. It
                    // stays in the list, collapsed by GONE and a negative top padding equal to its
                    // height.
                    if ((videoListData.getHeraldList() == null || videoListData.getHeraldList().size() == 0) && videoListData.getVideoLive() == null)
                    {
                        if (headView != null)
                        {
                            headView.setVisibility(View.GONE);
                            headView.setPadding(0, -headView.getHeight(), 0, 0);//隐藏headView
                        }
                    }
                    else
                    {
                        // The header is added on the first answer that has content, and later
                        // answers refill it through update.
                        if (headView == null)
                        {
                            headView = new HeadView(mActivity, videoListData);
                            headView.setVisibility(View.VISIBLE);
                            headView.setPadding(0, 0, 0, 0);
                            loadMoreLMLV.addHeaderView(headView);
                        }
                        else
                        {
                            headView.setVisibility(View.VISIBLE);
                            headView.setPadding(0, 0, 0, 0);
                            headView.update(videoListData);
                        }
                    }
                }
                else
                {
                    result.printErrorMsg();
                }
            }
        });
        
    }
    
    private void updateClockInData ()
    {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        final boolean filter = isToast;
        // Sends the current date range, which is empty after a plain pull, together with the page.
        HomeBo.articleList(startDate,
                overDate,
                String.valueOf(page),
                new NewResultCallBack() {
                    @Override
                    public void onResultSuccess (int code, Result result)
                    {
                        if (!answered(page, refresh, filter, result))
                        {
                            return;
                        }
                        if (result.isSuccess())
                        {
                            mPageNum++;
                            totalPage = result.getTotalPage();
                            // A refresh answer replaces the rows; any other answer appends to
                            // them.
                            if (refresh)
                            {
                                articleList.clear();
                            }
                            articleList.addAll(result.getListObj(ArticleListData.class));
                            // The adapter is created and set on the list with the first successful
                            // answer; after that it is only notified.
                            if (clockInAdapter == null)
                            {
                                clockInAdapter = new ClockInAdapter(mActivity, mInflater, articleList);
                                loadMoreLMLV.setAdapter(clockInAdapter);
                            }
                            else
                            {
                                clockInAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            result.printErrorMsg();
                        }
                    }
                });
    }
    
    private void updateUtilData ()
    {
        final int page = mPageNum;
        final boolean refresh = isRefresh;
        final boolean filter = isToast;
        // Categories are requested with a null first argument plus the page. The rest follows the
        // article loader step for step.
        HomeBo.categoryList(null, String.valueOf(page), new NewResultCallBack() {
            @Override
            public void onResultSuccess (int code, Result result)
            {
                if (!answered(page, refresh, filter, result))
                {
                    return;
                }
                if (result.isSuccess())
                {
                    mPageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh)
                    {
                        categoryList.clear();
                    }
                    categoryList.addAll(result.getListObj(CategoryListData.class));
                    if (utilAdapter == null)
                    {
                        utilAdapter = new UtilAdapter(mActivity, mInflater, categoryList);
                        loadMoreLMLV.setAdapter(utilAdapter);
                    }
                    else
                    {
                        utilAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    result.printErrorMsg();
                }
            }
        });
    }
    
    /**
     * Header row showing the live item with its host, date, price and a follow toggle. It is built
     * once from the first answer with content and refilled by update.
     */
    private class HeadView extends LinearLayout
    {
        @FindViewById(id = R.id.liveLayout)
        private LinearLayout liveLL;
        
        @FindViewById(id = R.id.livePhoto)
        private UploadSingleView livePhotoUSV;
        
        @FindViewById(id = R.id.nickname)
        private TextView nicknameTV;
        
        @FindViewById(id = R.id.date)
        private TextView dateTV;
        
        @FindViewById(id = R.id.intro)
        private TextView introTV;
        
        @FindViewById(id = R.id.headPortrait)
        private UploadSingleView headPortraitUSV;
        
        @FindViewById(id = R.id.concern)
        private TextView concernTV;
        
        @FindViewById(id = R.id.head_portrait_bg)
        private ImageView mHeadPortraitBg;
        
        @FindViewById(id = R.id.priceTag)
        private TextView priceTagTV;
        
        @FindViewById(id = R.id.price)
        private TextView priceTV;
        
        private int id;
        private boolean isSubScribe;
        private SelectDialog dialog;
        
        private HeadView (Context context, final VideoListData videoListData)
        {
            super(context);
            // Inflates its layout into itself and binds the annotated fields before update reads
            // them.
            LayoutInflater.from(context).inflate(R.layout.item_main_big_class_head, this, true);
            InjectedView.init(this, this);
            
            update(videoListData);
        }
        
        private void update (final VideoListData videoListData)
        {
            
            // When there is no live item or its picture is empty, only the live block is hidden
            // and nothing else in the header is changed.
            if (videoListData.getVideoLive() == null || TextUtils.isEmpty(videoListData.getVideoLive().getPic()))
            {
                //视频直播
                liveLL.setVisibility(View.GONE);
            }
            else
            {
                // id is kept for concern, which sends the follow request for this live item.
                id = videoListData.getVideoLive().getId();
                liveLL.setVisibility(View.VISIBLE);
                // Each update replaces the listeners, which then read the live item of that
                // answer; opening it waits for showNoPermissionDialog to return true.
                liveLL.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick (View v)
                    {
                        if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, videoListData.getVideoLive().getAccessRole()))
                        {
                            LiveDetailActivity.startActivity(mActivity, videoListData.getVideoLive().getId());
                        }
                    }
                });
                livePhotoUSV.setImageData(videoListData.getVideoLive().getPic());
                // The avatar loads at 50 dp converted to pixels; tapping it opens the host's home
                // page.
                headPortraitUSV.setImageData(Window.toPx(50), videoListData.getVideoLive().getAvatarUrl());
                headPortraitUSV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick (View v)
                    {
                        PersonHomePageActivity.startIntent(mActivity, videoListData.getVideoLive().getUserId());
                    }
                });
                //非 pontil 角色不显示头像标志
                mHeadPortraitBg.setVisibility(videoListData.getVideoLive().getUserRole().equals("pontil") ? VISIBLE : INVISIBLE);
                nicknameTV.setText(videoListData.getVideoLive().getUserName());
                introTV.setText(videoListData.getVideoLive().getTitle());
                dateTV.setText(videoListData.getVideoLive().getCreateTime());
                // The price shows with its tag unless it is empty or "0"; in those cases the tag
                // hides and the free label shows.
                if (!TextUtils.isEmpty(videoListData.getVideoLive().getPrice()) && !videoListData.getVideoLive().getPrice().equals("0"))
                {
                    priceTagTV.setVisibility(VISIBLE);
                    priceTV.setText(videoListData.getVideoLive().getPrice());
                }
                else
                {
                    priceTagTV.setVisibility(GONE);
                    priceTV.setText("免费");
                }
                
                //视频关注，取消关注
                dialog = new SelectDialog(mActivity, "取消关注", "您已关注,是否要取消关注?", new View.OnClickListener() {
                    @Override
                    public void onClick (View v)
                    {
                        concern();
                    }
                });
                
                // The starting follow state is set only when isSubScribe is "y"; an empty value or
                // any other value starts as not followed.
                if (!TextUtils.isEmpty(videoListData.getVideoLive().getIsSubScribe()) && videoListData.getVideoLive().getIsSubScribe().equals("y"))
                {
                    confirm();
                }
                else
                {
                    cancel();
                }
                concernTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick (View v)
                    {
                        // Unfollowing asks first through the dialog, whose confirm button calls
                        // concern; following calls concern directly.
                        if (isSubScribe)
                        {
                            dialog.show();
                        }
                        else
                        {
                            concern();
                        }
                    }
                });
            }
        }
        
        private void concern ()
        {
            // The same request is sent for both follow and unfollow, and a successful answer flips
            // the local state. Example: isSubScribe is true and the answer succeeds, so cancel
            // shows not followed.
            LiveBo.videoLiveSubscribe(String.valueOf(id), new NewResultCallBack() {
                @Override
                public void onResultSuccess (int i, Result result)
                {
                    // Dismissed on every answer, including one for a direct follow where the
                    // dialog was never shown.
                    dialog.dismiss();
                    if (result.isSuccess())
                    {
                        if (isSubScribe)
                        {
                            cancel();
                        }
                        else
                        {
                            confirm();
                        }
                    }
                    else
                    {
                        result.printErrorMsg();
                    }
                }
            });
        }
        
        /**
         * Only confirm and cancel write isSubScribe, and each sets the label and colour to match
         * it.
         */
        private void confirm ()
        {
            isSubScribe = true;
            concernTV.setText("已关注");
            concernTV.setBackgroundColor(Color.parseColor("#fdc8c8"));
        }
        
        private void cancel ()
        {
            isSubScribe = false;
            concernTV.setText("关注");
            concernTV.setBackgroundColor(Color.parseColor("#fa5d5d"));
        }
    }
    
    /**
     * Checks access for the article at position in articleList, then passes to isPay; position
     * must be a valid index into that list.
     */
    public void adapterClick (final int position)
    {
        if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, articleList.get(position).getAccessRole()))
        {
            isPay(position);
        }
    }
    
    private void isPay (final int position)
    {
        // Articles that are free or already paid go straight to the adapter's click handling;
        // others need payment first.
        if (articleList.get(position).getIsPay().equals("y") || articleList.get(position).getPrice().equals("0"))
        {
            clockInAdapter.click(position);
        }
        else
        {
            baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该文章需要支付" + articleList.get(position).getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick (View v)
                {
                    // Pays under the "article" kind; the article is looked up by position again
                    // when the confirm button is tapped.
                    AlriTiaBo.browsePay(String.valueOf(articleList.get(position).getId()), "article", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess (int code, Result result)
                        {
                            baoZiPayDialog.dismiss();
                            if (result.isSuccess())
                            {
                                // Marking the article paid locally lets the next tap skip the
                                // payment dialog.
                                articleList.get(position).setIsPay("y");
                                clockInAdapter.click(position);
                            }
                            else
                            {
                                //对话框弹出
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
