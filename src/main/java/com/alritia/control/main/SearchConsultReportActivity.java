/*
 * Shows the consult report hits for one search term as a paged list with pull-to-refresh and
 * load-more. onCreate reads the term and hot word id from the intent, wires the handlers and asks
 * for page 0. Every later fetch goes through update(), which copies mPageNum and isRefresh before
 * sending so that its callback can tell whether the answer still fits. A good answer advances the
 * page, stores totalPage, clears dataList first when it is a refresh, appends the new rows, and
 * rewrites the header count and the adapter. The header and the adapter are both built on the
 * first good answer and reused after that.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.adapter.SearchConsultReportAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.SearchBo;
import com.alritia.control.BaseActivity;
import com.alritia.entity.ConsultReportBean;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchConsultReportActivity extends BaseActivity {
	
	private static final String SEARCH_STR = "searchStr";
	private static final String HOT_WORDS_ID = "hotWordsId";
	
	@FindViewById(id = R.id.back)
	private ImageButton backIBtn;
	
	@FindViewById(id = R.id.title)
	private TextView titleTV;
	
	@FindViewById(id = R.id.refresh)
	private PtrClassicFrameLayout refreshPCFL;
	
	@FindViewById(id = R.id.loadMoreList)
	private LoadMoreListView loadMoreLMLV;
	
	private HeadView headView;
	
	private SearchConsultReportAdapter searchConsultReportAdapter;
	
	private String searchStr, hotWordsId;

	private List<ConsultReportBean> dataList = new ArrayList<ConsultReportBean>();
	
	/**
	 * mPageNum is the next page to request, counted from 0, and rises by one for each accepted
	 * answer. totalPage comes from the last accepted answer and stays 0 until one arrives, so a
	 * load-more before that reports the list as finished.
	 */
	private int mPageNum = 0, totalPage;
	/**
	 * When true, the next request replaces dataList instead of appending to it. update() reads it
	 * once per request.
	 */
	private boolean isRefresh;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	};
	//刷新
	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Setting the flag and page 0 before update() is what makes the answer clear the old
			// rows. It also makes any page still in flight count as stale.
			isRefresh = true;
			mPageNum = 0;
			update();
		}
	};
	//加载更多
	private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {
		
		@Override
		public void onLoadMore(DefaultLoadMore loadMore) {
			// Example: with totalPage 3, pages 0, 1 and 2 are fetched. Once mPageNum reaches 3,
			// the list reports that it is finished.
			if(mPageNum < totalPage) {
				// After a failed refresh page 0 is asked again, and it replaces the rows.
				isRefresh = mPageNum == 0;
				update();
				// loadComplete runs as soon as the request is sent, not when its answer arrives.
				loadMore.loadComplete();
			} else {
				loadMore.loadFinish();
				PrintUtil.toastMakeText("已加载完");
			}
		}
	};

	/**
	 * These keys must match the ones read back in getIntentData.
	 */
	public static void startIntent(Context context, String searchStr, String hotWordsId) {
		Intent intent = new Intent(context, SearchConsultReportActivity.class);
		intent.putExtra(SEARCH_STR, searchStr);
		intent.putExtra(HOT_WORDS_ID, hotWordsId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_list);
		
		// getIntentData must run before update(), because the request sends searchStr and
		// hotWordsId.
		getIntentData();
		initView();
		update();
	}

	private void getIntentData(){
		searchStr = getIntent().getStringExtra(SEARCH_STR);
		hotWordsId = getIntent().getStringExtra(HOT_WORDS_ID);
	}
	
	private void initView(){
		titleTV.setText("搜索结果");
		backIBtn.setOnClickListener(listener);
		refreshPCFL.setPtrHandler(ptrDefaultHandler);
		loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
	}
	
	private void update(){
		// The page and mode are copied into finals so the callback judges its answer by the state
		// at send time, not by whatever the handlers have set since.
		final int page = mPageNum;
		final boolean refresh = isRefresh;
		SearchBo.resultConsultReport(searchStr, hotWordsId, String.valueOf(page), new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int code, Result result) {
				// The spinner closes when the refresh's answer arrives.
				if(refresh){
					refreshPCFL.refreshComplete();
					// The footer is reset along with the spinner on every refresh answer,
					// including stale or failed ones.
					loadMoreLMLV.resetLoadMore();
				}
				// A response for a page that is no longer the next one is stale and is dropped.
				if(page != mPageNum){
					// Example: a refresh sent while page 2 is loading sets mPageNum to 0. The page
					// 2 answer then fails the check (2 != 0) and is dropped.
					return;
				}
				if(result.isSuccess()){
					// Only an accepted, successful answer advances the page, so a failed page is
					// asked for again on the next load-more.
					mPageNum++;
					totalPage = result.getTotalPage();
					if(refresh){
						// Clearing only when the answer arrives keeps the old rows on screen while
						// a refresh is pending.
						dataList.clear();
						PrintUtil.toastMakeText("刷新完成");
					}
					
					// A null or empty page adds no rows but still moves the page on and updates
					// the count.
					if(result.getListObj(ConsultReportBean.class) != null && result.getListObj(ConsultReportBean.class).size() != 0){
						dataList.addAll(result.getListObj(ConsultReportBean.class));
					}
					
					final String sub = "在咨询报告下共搜索到“" + searchStr + "”相关内容 " + result.getTotalCount() + " 篇";
					// The header is added to the list only once; later answers just rewrite its
					// text.
					if(headView == null){
						headView = new HeadView(mActivity, sub);
						loadMoreLMLV.addHeaderView(headView);
					} else {
						headView.update(sub);
					}

					
					if(searchConsultReportAdapter == null){
						// The adapter is given dataList itself, which this class then changes in
						// place and announces with notifyDataSetChanged.
						searchConsultReportAdapter = new SearchConsultReportAdapter(mActivity, mInflater, dataList);
						loadMoreLMLV.setAdapter(searchConsultReportAdapter);
					} else {
						searchConsultReportAdapter.notifyDataSetChanged();
					}
					
				} else {
					// On a failed answer, mPageNum and dataList stay as they were.
					result.printErrorMsg();
				}
			}
		});
	}
	
	
	
	private class HeadView extends LinearLayout{
		
		@FindViewById(id = R.id.title)
		private TextView titleTV;
		
		private HeadView(Context context, final String sub) {
			super(context);
			// Inflating with attach set to true puts the layout inside this LinearLayout.
			// InjectedView.init then binds titleTV from it, and update(sub) has to come after
			// both.
			LayoutInflater.from(context).inflate(R.layout.item_search_result_num, this, true);
			InjectedView.init(this, this);
			update(sub);
		}
		
		private void update(final String sub){
			titleTV.setText(sub);
		}
	}
}
