/*
 * Shows the user's favorite audio albums in a pull-to-refresh list that loads more rows page by
 * page through FavoriteBo.favoriteAudioList. onCreate, pull-to-refresh and load-more all go
 * through update, which requests the page in mPageNum and appends the rows to the data list that
 * the adapter displays. Each request gets a sequence number, so only the newest response may
 * change data, mPageNum, totalPage and mLoading. A refresh response clears the list before
 * appending. Tapping a row's play area opens that album's audio list.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.AdapterItemOnClickListener;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.FavoriteBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.control.main.AudioListActivity;
import com.alritia.entity.AudioFavorite;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAudioActivity extends BaseActivity {
	@FindViewById(id = R.id.back)
	private View                       back;
	@FindViewById(id = R.id.list_view)
	private LoadMoreListView           listView;
	@FindViewById(id = R.id.refresh)
	private PtrClassicFrameLayout      refresh;
	/**
	 * Page count from the last successful response. It stays 0 until one arrives, so load-more
	 * before then reports the end.
	 */
	private int                        totalPage;
	/**
	 * Zero-based index of the next page to request. It rises only on success, e.g. after pages 0
	 * and 1 load it is 2.
	 */
	private int                        mPageNum  = 0;
	/**
	 * Read by update when a request starts. Pull-to-refresh sets it to true and load-more
	 * recomputes it; the first load in onCreate runs with false.
	 */
	private boolean                    isRefresh = false;
	/** Sequence of the latest request; responses to older requests are ignored. */
	private int                        mRequestSeq = 0;
	/** True while the latest request has not returned yet. */
	private boolean                    mLoading  = false;
	/**
	 * Backing list shared with the adapter. It changes only in the response callback, which then
	 * calls notifyDataSetChanged.
	 */
	private List<AudioFavorite>        data      = new ArrayList<>();
	private int                        playPosition = -1;
	private FavoriteAudioActivity.MyAdapter mAdapter;

	public static void actionStart(Context context){
		Intent intent = new Intent(context, FavoriteAudioActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_audio);
		initView();
		// First page with isRefresh false, so rows are appended to the empty list and no refresh
		// spinner is stopped.
		update();
	}

	private void initView() {
		back.setOnClickListener(listener);
		refresh.setPtrHandler(ptrDefaultHandler);
		listView.setLoadMoreHandler(loadMoreHandler);
		mAdapter = new FavoriteAudioActivity.MyAdapter(mActivity, data, R.layout.item_audio);
		listView.setAdapter(mAdapter);

	}
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:
					finish();
					break;
			}
		}
	};
	private PtrDefaultHandler ptrDefaultHandler              = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			isRefresh = true;
			// A refresh restarts at page 0; the response then replaces the old rows instead of
			// appending.
			mPageNum = 0;
			update();
		}
	};

	private void update(){
		// These are captured now because isRefresh and mRequestSeq can change before the response
		// returns.
		final boolean clear = isRefresh;
		final int seq = ++mRequestSeq;
		mLoading = true;
		FavoriteBo.favoriteAudioList(mPageNum, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int id,  Result result) {
				// Drops stale replies. E.g. load-more sends request 3, then a pull sends 4; the
				// reply to 3 is ignored, and mLoading stays true until 4 returns.
				if(seq != mRequestSeq)return;
				mLoading = false;
				// For a refresh, stop the spinner and re-arm load-more whether or not the call
				// succeeded.
				if(clear){
					refresh.refreshComplete();
					listView.resetLoadMore();
				}
				if(result.isSuccess()){
					if(clear){
						data.clear();
						PrintUtil.toastMakeText("刷新完成");
					}
					// Only a successful page advances the counter, so a failed page is asked for
					// again on the next load.
					mPageNum++;
					totalPage = result.getTotalPage();
					List<AudioFavorite> audioList = result.getListObj(AudioFavorite.class);
					if(audioList != null && !audioList.isEmpty()){
						data.addAll(audioList);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					result.printErrorMsg();
				}
			}
		});
	}
	private LoadMoreHandler loadMoreHandler                   = new LoadMoreHandler() {

		@Override
		public void onLoadMore( DefaultLoadMore loadMoreView) {
			// E.g. totalPage 3 with pages 0 and 1 loaded gives mPageNum 2, so page 2 is fetched;
			// after that mPageNum is 3 and loadFinish ends paging.
			if(mPageNum < totalPage){
				// Skips the request while one is pending, but loadComplete still resets the
				// footer.
				if(!mLoading){
					// After a failed refresh page 0 is asked again, and it replaces the rows.
					isRefresh = mPageNum == 0;
					update();
				}
				loadMoreView.loadComplete();
			}else{
				loadMoreView.loadFinish();
				PrintUtil.toastMakeText("已加载完");
			}
		}
	};
	private class MyAdapter extends CommonAdapter<AudioFavorite> {
		public MyAdapter(Context context, List<AudioFavorite> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, AudioFavorite b) {
			// Each bind creates new listeners tied to this row's item, so recycled views act on
			// the right favorite.
			holder.getView(R.id.ly_play).setOnClickListener(new FavoriteAudioActivity.ItemClickListener(holder, b));
			holder.setText(R.id.tv_duration,"时长： "+b.getDuration());
			holder.setText(R.id.tv_title,b.getTitle());
			holder.getView(R.id.ly_check).setOnClickListener(new FavoriteAudioActivity.ItemClickListener(holder, b));
			holder.getView(R.id.ly_ctrl).setOnClickListener(new FavoriteAudioActivity.ItemClickListener(holder, b));
			holder.getView(R.id.ly_ctrl).setVisibility(View.GONE);
		}
	}
	/** 动态绑定点击事件 **/
	private class ItemClickListener extends AdapterItemOnClickListener<AudioFavorite> {
		public ItemClickListener(ViewHolder holder, AudioFavorite b) {
			super(holder, b);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ly_play:
					// Only the play area reacts; clicks on ly_check and ly_ctrl match no case and
					// do nothing.
					AudioListActivity.actionStart(mActivity,item.getAudioAlbumId());
					break;
			}
		}
	}
}
