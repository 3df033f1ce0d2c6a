/*
 * Shows the user's past live bookings, fetched with "byHistory", as a paged list with
 * pull-to-refresh and load-more. pageNum is the next page to request and totalPage comes from the
 * last successful reply. Each refresh bumps requestSeq, so replies to requests sent before it are
 * ignored. pendingLoadMore holds the load-more handle until its reply arrives, which allows only
 * one load-more request at a time. update captures the sequence, page and refresh flag when it
 * sends, and its callback settles the indicators of its own generation before applying the rows.
 */
package com.alritia.control.my.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.AppointmentAdapter;
import com.alritia.bo.FavoriteBo;
import com.alritia.control.BaseFragment;
import com.alritia.entity.AppointmentData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryAppointmentFragment extends BaseFragment {

    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout mRefresh;
    @FindViewById(id = R.id.load_more)
    private LoadMoreListView mLoadMore;
    private List<AppointmentData> dataList = new ArrayList<>();
    private AppointmentAdapter adapter;
    private int pageNum = 0, totalPage;
    public static final int REFRESH = 0x01;

    private boolean isRefresh;
    /**
     * Only onRefreshBegin increments it.
     */
    private int requestSeq;
    /**
     * Null when no load-more request is in flight. It is completed and cleared by the next reply
     * of the current generation, or by a refresh.
     */
    private DefaultLoadMore pendingLoadMore;

    public static HistoryAppointmentFragment newInstance() {
        Bundle bundle = new Bundle();
        HistoryAppointmentFragment fragment = new HistoryAppointmentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_history_appointment, container);
        init();
        update();
        return view;
    }

    private void init() {
        mRefresh.setPtrHandler(ptrDefaultHandler);
        mLoadMore.setLoadMoreHandler(loadMoreHandler);
        View headerView = new View(mActivity);
        // Full-width spacer of Window.toPx(10) height, added above and below the rows.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Window.toPx(10)));
        headerView.setBackgroundColor(getResources().getColor(R.color.defaultBackground));
        mLoadMore.addHeaderView(headerView);
        View footerView = new View(mActivity);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Window.toPx(10)));
        footerView.setBackgroundColor(getResources().getColor(R.color.defaultBackground));
        mLoadMore.addFooterView(footerView);
    }

    private void update() {
        final int seq = requestSeq;
        final int page = pageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.liveBookingMy("byHistory", page, new ResultCallBack() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                // Checked first, so a reply from before a refresh does not stop the refresh
                // indicator. The refresh's own reply does that.
                if (seq != requestSeq) {
                    return;
                }
                if (refresh) {
                    mRefresh.refreshComplete();
                }
                if (pendingLoadMore != null) {
                    // Completed on any current reply, failed or not, so the list can ask again.
                    pendingLoadMore.loadComplete();
                    pendingLoadMore = null;
                }
                // A reply for a page that is no longer the next one is dropped.
                if (page != pageNum) {
                    // For example, if a load-more fires while a refresh is in flight, page 0 is
                    // asked for twice in the same generation. The first reply moves pageNum to 1,
                    // and the second ends here.
                    return;
                }
                if (result.isSuccess()) {
                    // Advanced only on success, so a failed page is asked for again.
                    pageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    dataList.addAll(result.getListObj(AppointmentData.class));
                    if (adapter == null) {
                        // Created once over dataList itself, and later replies only notify it.
                        adapter = new AppointmentAdapter(mActivity, mInflater, dataList, 1);
                        mLoadMore.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            pageNum = 0;
            // Bumped before sending, so the reply for the load-more still in flight will be
            // ignored. That is why its handle is completed here.
            requestSeq++;
            if (pendingLoadMore != null) {
                pendingLoadMore.loadComplete();
                pendingLoadMore = null;
            }
            update();
            // Called at once rather than on the reply, so load-more is usable while the refresh is
            // still running.
            mLoadMore.resetLoadMore();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(final DefaultLoadMore loadMore) {
            // Calls that arrive while a request is pending are ignored.
            if (pendingLoadMore != null) {
                return;
            }
            // totalPage is 0 until the first successful reply, so a load-more before then shows
            // the finished toast.
            if (pageNum < totalPage) {
                // The next page is appended to the existing rows. After a failed refresh page 0
                // is asked again, and it replaces them.
                isRefresh = pageNum == 0;
                // The handle is kept and completed from the reply, so the loading indicator lasts
                // as long as the request.
                pendingLoadMore = loadMore;
                update();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };
}
