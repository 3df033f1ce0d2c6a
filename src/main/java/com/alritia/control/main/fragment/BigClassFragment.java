/*
 * Shows a grid of course categories below an optional header for a live broadcast, filled page by
 * page from HomeBo.videoIndexV2 with pull-to-refresh and load-more. update copies mPageNum and
 * isRefresh and drops answers for a page that is no longer next. On success it advances the page,
 * records totalPage, and replaces or extends dataList. Each answer's live entry creates, refreshes
 * or hides the HeadView, which binds the live card, the host's avatar and a follow button whose
 * state it keeps in isSubScribe. Tapping a course opens SecondCourseActivity.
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
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.HomeBo;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseFragment;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.main.SecondCourseActivity;
import com.alritia.dialog.SelectDialog;
import com.alritia.entity.VideoListData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreGridView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BigClassFragment extends BaseFragment {

    @FindViewById(id = R.id.loadMore)
    private LoadMoreGridView loadMoreLMLV;
    @FindViewById(id = R.id.pullToRefresh)
    private PtrClassicFrameLayout pullToRefreshPCFL;

    private HeadView headView;
    private MyAdapter mAdapter;
    private int totalPage;
    private boolean isRefresh;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static BigClassFragment newInstance() {
        Bundle args = new Bundle();
        BigClassFragment fragment = new BigClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_refresh_grid, container);
        // The fragment can outlive its view, so each new view starts over. The adapter and header
        // are dropped so they get attached to the newly inflated grid, and paging restarts at page
        // 0 with an empty list.
        mAdapter = null;
        headView = null;
        mPageNum = 0;
        dataList.clear();
        initView();
        update();
        return view;
    }

    private void initView() {
        // Horizontal drags do not start a pull-to-refresh, so sideways gestures inside the grid
        // are not taken by the refresh layout.
        pullToRefreshPCFL.disableWhenHorizontalMove(true);
        pullToRefreshPCFL.setPtrHandler(ptrDefaultHandler);
        loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
    }

    private List<VideoListData.CourseList> dataList = new ArrayList<>();

    private int mPageNum = 0;

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            isRefresh = true;
            mPageNum = 0;
            update();
        }
    };

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMoreView) {
            if (mPageNum < totalPage) {
                // After a failed refresh page 0 is asked again, and it replaces the rows.
                isRefresh = mPageNum == 0;
                update();
                loadMoreView.loadComplete();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMoreView.loadFinish();
            }
        }
    };

    private void update() {
        final int requestedPage = mPageNum;
        final boolean refresh = isRefresh;
        // Sends the page held in mPageNum, which at this moment equals the requestedPage copy.
        HomeBo.videoIndexV2(String.valueOf(mPageNum), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int statusCode, Result result) {
                // The spinner closes when the refresh's answer arrives.
                if (refresh) {
                    pullToRefreshPCFL.refreshComplete();
                    loadMoreLMLV.resetLoadMore();
                }
                // An answer for a page that is no longer the next one is dropped.
                if (requestedPage != mPageNum) {
                    return;
                }
                if (result.isSuccess()) {
                    mPageNum++;
                    VideoListData data = result.getObj(VideoListData.class);
                    totalPage = data.getTotalPage();
                    // The header follows each page's answer. A live entry shows it, creating the
                    // header and adding it to the grid the first time and updating it afterwards.
                    if (data.getVideoLive() != null) {
                        if (headView == null) {
                            headView = new HeadView(mActivity, data);
                            headView.setVisibility(View.VISIBLE);
                            headView.setPadding(0, 0, 0, 0);
                            loadMoreLMLV.addHeaderView(headView);
                        } else {
                            headView.setVisibility(View.VISIBLE);
                            headView.setPadding(0, 0, 0, 0);
                            headView.update(data);
                        }
                    } else {
                        // Only the first page's answer may hide the header, since mPageNum is
                        // already 1 after the increment. A later page without a live entry leaves
                        // the header as an earlier answer set it.
                        if (headView != null && mPageNum == 1) {
                            headView.setVisibility(View.GONE);
                            // Along with GONE, a negative top padding of the header's own height
                            // collapses it in the grid; showing it again resets the padding to 0.
                            headView.setPadding(0, -headView.getHeight(), 0, 0);
                        }
                    }
                    if (refresh) {
                        PrintUtil.toastMakeText("刷新完成");
                        // let the main activity know the list was refreshed
                        if (mActivity instanceof MainActivity) {
                            ((MainActivity) mActivity).handler.sendEmptyMessage(100);
                        }
                        // The old rows are cleared only after the answer is accepted, so a failed
                        // refresh keeps the current grid.
                        dataList.clear();
                    }

                    if (data.getCourseList() != null && data.getCourseList().size() > 0) {
                        dataList.addAll(data.getCourseList());
                    }
                    if (mAdapter == null) {
                        mAdapter = new MyAdapter(mActivity, dataList, R.layout.item_main_class);
                        loadMoreLMLV.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Binds each course row of dataList into the item_main_class layout through CommonAdapter.
     */
    private class MyAdapter extends CommonAdapter<VideoListData.CourseList> {

        public MyAdapter(Context context, List<VideoListData.CourseList> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoListData.CourseList item) {
            holder.setText(R.id.text_view, item.getName());
            holder.setImage(R.id.image, item.getPic());
            // A new listener is set on each bind, so a click opens the course most recently bound
            // to this row.
            holder.getView(R.id.layout).setOnClickListener(new ItemOnClickListener(holder, item));
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        ViewHolder holder;
        VideoListData.CourseList item;

        /**
         * Keeps the bound row and course; a click uses only the course's name and id.
         */
        private ItemOnClickListener(ViewHolder holder, VideoListData.CourseList item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            SecondCourseActivity.actionStart(mActivity, item.getName(), item.getId());
        }
    }

    /**
     * Header inflated from its own layout into itself. InjectedView fills the annotated fields,
     * and update then binds the live data and keeps the follow state.
     */
    private class HeadView extends LinearLayout {

        @FindViewById(id = R.id.liveLayout)
        private LinearLayout liveLL;

        @FindViewById(id = R.id.headPortrait)
        private UploadSingleView headPortraitUSV;

        @FindViewById(id = R.id.nickname)
        private TextView nicknameTV;
        @FindViewById(id = R.id.date)
        private TextView dateTV;
        @FindViewById(id = R.id.intro)
        private TextView introTV;
        @FindViewById(id = R.id.concern)
        private TextView concernTV;
        @FindViewById(id = R.id.head_portrait_bg)
        private ImageView mHeadPortraitBg;

        @FindViewById(id = R.id.livePhoto)
        private UploadSingleView livePhotoUSV;

        @FindViewById(id = R.id.price)
        private TextView priceTV;
        @FindViewById(id = R.id.priceTag)
        private TextView priceTagTV;

        private boolean isSubScribe;
        private int id;
        private SelectDialog dialog;

        private HeadView(Context context, VideoListData data) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_main_big_class_head, this, true);
            // Injection must run before update, which uses the injected views.
            InjectedView.init(this, this);
            update(data);
        }

        private void update(final VideoListData data) {
            // Without a live entry or without its picture, the live block is hidden and nothing
            // else is bound, so id, the dialog and the follow button keep their earlier state.
            if (data.getVideoLive() == null || TextUtils.isEmpty(data.getVideoLive().getPic())) {
                liveLL.setVisibility(View.GONE);
                return;
            }

            // concern sends this id to the subscribe call, so it tracks the live entry bound most
            // recently.
            id = data.getVideoLive().getId();

            liveLL.setVisibility(View.VISIBLE);
            liveLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when showNoPermissionDialog returns true;
                    // otherwise nothing more happens here.
                    if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, data.getVideoLive().getAccessRole())) {
                        LiveDetailActivity.startActivity(mActivity, data.getVideoLive().getId());
                    }
                }
            });
            livePhotoUSV.setImageData(data.getVideoLive().getPicThumbnail());

            // The avatar is loaded at 50 dp converted to pixels by Window.toPx.
            headPortraitUSV.setImageData(Window.toPx(50.0F), data.getVideoLive().getAvatarUrl());
            headPortraitUSV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonHomePageActivity.startIntent(mActivity, data.getVideoLive().getUserId());
                }
            });
            // The avatar background shows only when the user role equals "pontil"; otherwise it is
            // INVISIBLE and still keeps its space.
            mHeadPortraitBg.setVisibility(data.getVideoLive().getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

            nicknameTV.setText(data.getVideoLive().getUserName());
            introTV.setText(data.getVideoLive().getTitle());
            dateTV.setText(data.getVideoLive().getCreateTime());

            // A price that is empty or exactly "0" shows the fixed free text and hides the price
            // tag. Any other value, such as "9.9", shows the tag and the raw string.
            if (!TextUtils.isEmpty(data.getVideoLive().getPrice())
                    && !data.getVideoLive().getPrice().equals("0")) {
                priceTagTV.setVisibility(View.VISIBLE);
                priceTV.setText(data.getVideoLive().getPrice());
            } else {
                priceTagTV.setVisibility(View.GONE);
                priceTV.setText("免费");
            }
            // A new confirm dialog is built on every bind. Its button runs concern, which
            // unsubscribes while isSubScribe is true.
            dialog = new SelectDialog(mActivity, "取消关注", "您已关注,是否要取消关注?", new OnClickListener() {

                @Override
                public void onClick(View view) {
                    concern();
                }
            });
            // Only the exact value "y" marks the live as followed; null, empty or any other value
            // shows the unfollowed state.
            if (!TextUtils.isEmpty(data.getVideoLive().getIsSubScribe()) &&
                    data.getVideoLive().getIsSubScribe().equals("y")) {
                confirm();
            } else {
                cancel();
            }
            concernTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfollowing asks for confirmation first, while following is sent at once.
                    if (isSubScribe) {
                        dialog.show();
                    } else {
                        concern();
                    }
                }
            });
        }

        private void concern() {
            // The same call serves both follow and unfollow. On success the button flips from its
            // current isSubScribe state, for example from followed to not followed.
            LiveBo.videoLiveSubscribe(String.valueOf(id), new NewResultCallBack() {
                @Override
                public void onResultSuccess(int statusCode, Result result) {
                    // The dialog is dismissed on every answer, whether or not it was shown and
                    // whether or not the call succeeded.
                    dialog.dismiss();
                    if (result.isSuccess()) {
                        if (isSubScribe) {
                            cancel();
                        } else {
                            confirm();
                        }
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }

        /**
         * confirm and cancel are the only places that set isSubScribe, and each changes the button
         * text and colour along with it.
         */
        private void confirm() {
            isSubScribe = true;
            concernTV.setText("已关注");
            concernTV.setBackgroundColor(Color.parseColor("#fdc8c8"));
        }

        private void cancel() {
            isSubScribe = false;
            concernTV.setText("关注");
            concernTV.setBackgroundColor(Color.parseColor("#fa5d5d"));
        }
    }

}
