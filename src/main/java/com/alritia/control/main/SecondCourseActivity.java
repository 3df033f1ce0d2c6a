/*
 * Lists the videos of one course section in a load-more grid. The section title and id arrive as
 * intent extras from either actionStart. initView binds them and attaches MyAdapter to the shared
 * data list. initData then fetches one page through HomeBo.courseSectionList, appending rows and
 * advancing pageNum on success. Load-more asks for further pages until pageNum reaches totalPage,
 * and tapping an item opens VodDetailActivity only when the permission dialog check returns true.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.AdapterItemOnClickListener;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.entity.VideoListData;
import com.alritia.utils.DialogUtil;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreGridView;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class SecondCourseActivity extends BaseActivity implements View.OnClickListener{

    @FindViewById(id = R.id.grid_view)
    private LoadMoreGridView gridView;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.back)
    private View back;
    private String title;
    /**
     * pageNum is the zero-based next page. totalPage stays 0 until the first successful answer.
     */
    private int pageNum = 0,totalPage;
    private List<VideoListData.VideoLiveBean> data = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * A value of -1 means no section id was passed; initData then sends nothing.
     */
    private int id = -1;
    /**
     * Blocks a second request while one is in flight, so repeated load-more calls cannot fetch the
     * same page twice.
     */
    private boolean loading;

    /**
     * Both overloads write the same "title" and "id" extras. This one takes them from a CourseList
     * item.
     */
    public static void actionStart(Context context, VideoListData.CourseList item) {
        Intent i = new Intent(context,SecondCourseActivity.class);
        i.putExtra("title",item.getName());
        i.putExtra("id",item.getId());
        context.startActivity(i);
    }
    public static void actionStart(Context context, String str, int sid) {
        Intent i = new Intent(context,SecondCourseActivity.class);
        i.putExtra("title",str);
        i.putExtra("id",sid);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_course);
        // initView must run first, because initData needs id and mAdapter.
        initView();
        initData();
    }
    private void initView() {
        title = getIntent().getStringExtra("title");
        id  = getIntent().getIntExtra("id",-1);
        back.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        gridView.setLoadMoreHandler(loadMoreHandler);
        mAdapter = new MyAdapter(mActivity, data, R.layout.item_main_second_course);
        gridView.setAdapter(mAdapter);
    }

    private void initData() {
        // A missing "id" extra reads as -1 and stops here, as does a call made while a request is
        // pending.
        if (id < 0 || loading) {
            return;
        }
        loading = true;
        HomeBo.courseSectionList(id,pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int code, Result result) {
                loading = false;
                if (result.isSuccess()) {
                    pageNum++;
                    totalPage = result.getTotalPage();
                    List<VideoListData.VideoLiveBean> list = result.getListObj(
                            VideoListData.VideoLiveBean.class);
                    if (list != null && !list.isEmpty()) {
                        data.addAll(list);
                        // data is the list the adapter was built with, so notifying is enough to
                        // show the new rows.
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            // Example: with totalPage 2, once pages 0 and 1 have loaded, pageNum is 2 and the end
            // is reported. Before any success, totalPage is 0, so the end is reported as well.
            if (pageNum < totalPage) {
                initData();
                // The indicator closes as soon as the request starts, not when its answer arrives.
                loadMore.loadComplete();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // back is the only view given this listener, so any click here closes the screen.
        finish();
    }

    private class MyAdapter extends CommonAdapter<VideoListData.VideoLiveBean> {

        public MyAdapter(Context context, List<VideoListData.VideoLiveBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, VideoListData.VideoLiveBean item) {
            helper.setImage(R.id.image,item.getPic());
            helper.setText(R.id.tv_title,item.getTitle());
            helper.setText(R.id.tv_time,item.getCreateTime());
            helper.setText(R.id.tv_name,item.getUserName());
            helper.getView(R.id.layout).setOnClickListener(new ItemClickListener(helper,item));
        }
    }
    private class ItemClickListener extends AdapterItemOnClickListener<VideoListData.VideoLiveBean> {

        public ItemClickListener(ViewHolder holder, VideoListData.VideoLiveBean item) {
            super(holder, item);
        }

        @Override
        public void onClick(View view) {
            // item is the bean supplied at bind time, and its access role decides whether the
            // detail page opens.
            if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, item.getAccessRole())) {
                VodDetailActivity.startActivity(mActivity, item.getId());
            }
        }
    }
}
