/*
 * Shows the user's live bookings fetched with "byState" as a paged list with pull-to-refresh and
 * load-more. pageNum is the next page to request, starting at 0, and totalPage comes from the last
 * successful reply. update captures pageNum and isRefresh when it sends, so its callback can tell
 * a refresh reply from a stale one. A successful reply appends its rows to dataList, after
 * clearing it if the request was a refresh. showDialog asks for confirmation, then marks one
 * booking as "leave" on the server and in its local row.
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
import com.alritia.bo.LiveBo;
import com.alritia.control.BaseFragment;
import com.alritia.dialog.SelectDialog;
import com.alritia.entity.AppointmentData;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AppointmentStateFragment extends BaseFragment {

    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout mRefresh;
    @FindViewById(id = R.id.load_more)
    private LoadMoreListView mLoadMore;
    /**
     * The adapter holds this same list, so it is only changed in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<AppointmentData> dataList = new ArrayList<>();
    private AppointmentAdapter adapter;
    private int pageNum = 0, totalPage;
    public static final int REFRESH = 0x01;
    private SelectDialog dialog;

    /**
     * Stays true after a refresh until the next load-more sets it again. Only update reads it, at
     * send time.
     */
    private boolean isRefresh;

    public static AppointmentStateFragment newInstance() {
        Bundle bundle = new Bundle();
        AppointmentStateFragment fragment = new AppointmentStateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * position indexes dataList directly. The row is changed only after the server reports
     * success, and on failure the dialog stays open.
     */
    public void showDialog(final int position) {
        dialog = new SelectDialog(mActivity, "温馨提示", "确认请假吗？多次请假会影响之后的直播报名哦。", "确认请假", "再想想", REFRESH, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveBo.liveBookingLeave(dataList.get(position).getLiveBookingId(), new ResultCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Result result) {
                        if (result.isSuccess()) {
                            dialog.dismiss();
                            // Updating the row in place keeps the loaded pages and the paging
                            // position unchanged.
                            dataList.get(position).setBookingState("leave");
                            adapter.notifyDataSetChanged();
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first request goes out with pageNum 0 and isRefresh false, so page 0 fills the empty
        // list and its reply creates the adapter.
        View view = setContentView(inflater, R.layout.fragment_appointment_state, container);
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
        final int page = pageNum;
        final boolean refresh = isRefresh;
        FavoriteBo.liveBookingMy("byState", page, new ResultCallBack() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                // This runs before the stale check, so any reply to a refresh, even one that is
                // dropped or failed, stops the pull indicator.
                if (refresh) {
                    mRefresh.refreshComplete();
                    mLoadMore.resetLoadMore();
                }
                // A reply for a page that is no longer the next one (asked again before the first
                // reply came, or overtaken by a refresh) is dropped.
                if (page != pageNum) {
                    // For example, with pageNum 2 a load-more asks for page 2, then a refresh sets
                    // pageNum to 0. When the page 2 reply arrives, 2 != 0, so it ends here.
                    return;
                }
                if (result.isSuccess()) {
                    // Advances only on success, so a failed page is asked for again on the next
                    // load-more.
                    pageNum++;
                    totalPage = result.getTotalPage();
                    if (refresh) {
                        dataList.clear();
                        PrintUtil.toastMakeText("刷新完成");
                    }
                    dataList.addAll(result.getListObj(AppointmentData.class));
                    // Created on the first successful reply, over dataList itself.
                    if (adapter == null) {
                        adapter = new AppointmentAdapter(mActivity, mInflater, dataList, 0);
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
            // Setting pageNum to 0 makes any reply still in flight for a later page stale.
            pageNum = 0;
            update();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(final DefaultLoadMore loadMore) {
            // totalPage is 0 until the first successful reply, so a load-more before then takes
            // the finished branch. With totalPage 3, pages 0, 1 and 2 are loaded.
            if (pageNum < totalPage) {
                // The next page is appended to the existing rows. After a failed refresh page 0
                // is asked again, and it replaces them.
                isRefresh = pageNum == 0;
                update();
                // Signalled right after sending, without waiting for the reply.
                loadMore.loadComplete();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };
}
