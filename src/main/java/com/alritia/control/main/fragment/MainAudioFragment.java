/*
 * Shows audio albums in a grid, loaded one page at a time through AudioBo.audioIndex.
 * Pull-to-refresh goes back to page 0, and load-more asks for the next page while pageNum is below
 * totalPage. Both paths set pageNum and isRefresh and then call update, which snapshots them, so
 * each answer knows its page and mode. An answer for the current page moves pageNum on and then
 * replaces or extends dataList; answers for other pages are ignored. Tapping an album checks
 * access, then opens its track list, after a payment dialog if the album is unpaid.
 */
package com.alritia.control.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.AudioBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseFragment;
import com.alritia.control.main.AudioListActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.MainAudioBean;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreGridView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MainAudioFragment extends BaseFragment
{
    /**
     * Index of the next page to request, which is also the number of pages already applied; it
     * starts at 0, and only a successful answer for the current page moves it on.
     */
    private int pageNum = 0;
    /**
     * Page count from the last successful answer. It is 0 until one arrives, so a load-more before
     * the first page shows the finished toast.
     */
    private int totalPage;
    private List<MainAudioBean> dataList = new ArrayList<>();
    /**
     * Whether the next update replaces dataList rather than appending to it; update reads it when
     * it is called, not when the answer comes.
     */
    private boolean isRefresh = false;
    /**
     * Most recent load-more handle; update's answer calls loadComplete on it so the grid footer
     * stops waiting.
     */
    private DefaultLoadMore pendingLoadMore;
    /**
     * Kept in a field so that the payment answer can dismiss it; each tap on an unpaid album
     * builds a new one.
     */
    private HintDialog baoZiPayDialog;
    
    @FindViewById(id = R.id.pullToRefresh)
    private PtrClassicFrameLayout pullToRefreshPCFL;
    
    @FindViewById(id = R.id.loadMore)
    private LoadMoreGridView loadMoreLMLV;
    
    private MyAdapter mAdapter;
    
    /**
     * The returned fragment has an empty arguments bundle.
     */
    public static MainAudioFragment newInstance ()
    {
        Bundle bundle = new Bundle();
        MainAudioFragment main = new MainAudioFragment();
        main.setArguments(bundle);
        return main;
    }
    
    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initView and update use the view fields, so they run after the layout is set; the first
        // update asks for page 0.
        View view = setContentView(inflater, R.layout.fragment_audio, container);
        
        initView();
        update();
        return view;
    }
    
    private void initView ()
    {
        // Horizontal drags do not start a pull, and pull and load-more events go to the two
        // handlers below.
        pullToRefreshPCFL.disableWhenHorizontalMove(true);
        pullToRefreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
        
        if (mAdapter == null)
        {
            // update changes dataList in place and then calls notifyDataSetChanged on this
            // adapter.
            mAdapter = new MyAdapter(mActivity, dataList, R.layout.item_main_class);
            loadMoreLMLV.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
        
    }
    
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler()
    {
        @Override
        public void onRefreshBegin (PtrFrameLayout frame)
        {
            isRefresh = true;
            // Restarts paging; the answer for page 0 then clears dataList before adding rows.
            pageNum = 0;
            update();
        }
    };
    
    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler()
    {
        @Override
        public void onLoadMore (DefaultLoadMore loadMore)
        {
            // Example: after pages 0 and 1 arrive with totalPage 3, pageNum is 2 and page 2 is
            // asked for; once pageNum reaches 3, the finished toast shows instead.
            if (pageNum < totalPage)
            {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = pageNum == 0;
                pendingLoadMore = loadMore;
                update();
            }
            else
            {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };
    
    private void update ()
    {
        // Snapshots are needed because a pull or load-more can change isRefresh and pageNum before
        // the answer arrives.
        final boolean refresh = isRefresh;
        final int page = pageNum;
        AudioBo.audioIndex(page, new NewResultCallBack() {
            @Override
            public void onResultSuccess (int code, Result result)
            {
                // The refresh indicator and load-more state are reset even for a failed or dropped
                // answer, so a pull never stays open.
                if (refresh)
                {
                    pullToRefreshPCFL.refreshComplete();
                    loadMoreLMLV.resetLoadMore();
                }
                // This runs before the page check, so the footer is released even when the page is
                // dropped.
                if (pendingLoadMore != null)
                {
                    pendingLoadMore.loadComplete();
                }
                // An answer for a page that is no longer the next one (overtaken by a refresh) is
                // dropped.
                if (page != pageNum)
                {
                    // Example: with pages 0 and 1 loaded, pageNum is 2. A pull then sets it to 0,
                    // so a late answer for page 2 stops here.
                    return;
                }
                if (result.isSuccess())
                {
                    // A failed answer leaves pageNum where it was, so the same page is asked for
                    // again on the next pull or load-more.
                    pageNum++;
                    totalPage = result.getTotalPage();
                    List<MainAudioBean> audioBeanList = result.getListObj(MainAudioBean.class);
                    if (refresh)
                    {
                        dataList.clear();
                    }
                    // An empty or missing page still counts as loaded, because pageNum has already
                    // moved on.
                    if (audioBeanList != null && !audioBeanList.isEmpty())
                    {
                        dataList.addAll(audioBeanList);
                    }
                    
                    mAdapter.notifyDataSetChanged();
                    if (refresh)
                    {
                        PrintUtil.toastMakeText("刷新完成");
                    }
                }
                else
                {
                    result.printErrorMsg();
                }
            }
        });
    }
    
    private class MyAdapter extends CommonAdapter<MainAudioBean>
    {
        
        public MyAdapter (Context context, List<MainAudioBean> relation, int id)
        {
            super(context, relation, id);
        }
        
        @Override
        public void convert (ViewHolder holder, MainAudioBean bean)
        {
            // Bound on every convert with a new listener that carries the current bean, so a
            // reused row opens the album it now shows.
            holder.setText(R.id.text_view, bean.getTitle());
            holder.setImage(R.id.image, bean.getPic());
            holder.getView(R.id.layout).setOnClickListener(new ItemOnClickListener(holder, bean));
        }
    }
    
    private class ItemOnClickListener implements View.OnClickListener
    {
        ViewHolder holder;
        
        MainAudioBean item;
        
        private ItemOnClickListener (ViewHolder holder, MainAudioBean item)
        {
            this.holder = holder;
            this.item = item;
        }
        
        @Override
        public void onClick (View v)
        {
            // Continues only when showNoPermissionDialog returns true for the album's access role.
            if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, item.getAccessRole()))
            {
                isPay(item);
            }
            
        }
    }
    
    private void isPay (final MainAudioBean bean)
    {
        // The album opens at once when it is already paid ("y" in any case) or costs "0". With the
        // literals on the left, a null field simply fails the test.
        if ("y".equalsIgnoreCase(bean.getIsPay()) || "0".equalsIgnoreCase(bean.getPrice()))
        {
            if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, bean.getAccessRole()))
            {
                AudioListActivity.actionStart(mActivity, bean.getId());
            }
        }
        else
        {
            baoZiPayDialog = new HintDialog(mActivity,
                    "包子支付",
                    "查看该工具需要支付" + bean.getPrice() + "个包子，是否确认支付？",
                    "确认支付",
                    new View.OnClickListener() {
                        @Override
                        public void onClick (View v)
                        {
                            
                            // Pays for this album under the "audioAlbum" kind; the answer closes
                            // the dialog whether or not the payment succeeded.
                            AlriTiaBo.browsePay(String.valueOf(bean.getId()),
                                    "audioAlbum",
                                    new NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess (int code, Result result)
                                        {
                                            baoZiPayDialog.dismiss();
                                            if (result.isSuccess())
                                            {
                                                bean.setIsPay("y");
                                                // The bean now reads "y", so this second pass takes
                                                // the first branch and opens the album list.
                                                isPay(bean);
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
