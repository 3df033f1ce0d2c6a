/*
 * Shows a paged list of categories in a pull-to-refresh, load-more list, with up to two report
 * rows as list headers. onCreateView binds both handlers and asks for page 0. A pull resets the
 * page number to 0, removes the header rows and asks again, while reaching the end asks for page
 * mPageNum as long as it is below totalPage. update captures the page and refresh flag when it
 * asks, and its callback moves mPageNum on only for an answer to the current page, so mPageNum
 * counts the pages accepted since the last refresh.
 */
package com.alritia.control.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.adapter.UtilAdapter;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseFragment;
import com.alritia.control.WebActivity;
import com.alritia.entity.CategoryListData;
import com.alritia.entity.ConsultReportBean;
import com.alritia.entity.UtilBean;
import com.alritia.utils.HttpUrl;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilFragment extends BaseFragment {
	/**
	 * Rows shared with the adapter by reference; they are cleared and refilled in place, so the
	 * adapter shows each change once notifyDataSetChanged is called.
	 */
	private List<CategoryListData> dataList = new ArrayList<CategoryListData>();
	private UtilAdapter adapter;
	@FindViewById(id = R.id.pullToRefresh)
	private PtrClassicFrameLayout pullToRefreshPCFL;
	@FindViewById(id = R.id.loadMore)
	private LoadMoreListView loadMoreLMLV;
	/**
	 * Page count from the last successful answer; it starts at 0, so a load-more before any answer
	 * finds 0 < 0 false and ends loading.
	 */
	private int totalPage;
	/**
	 * Next page to ask for; it grows only after a successful answer for that same page.
	 */
	private int mPageNum = 0;
	/**
	 * Whether the next request replaces the rows instead of appending; update reads it once, when
	 * the request is sent.
	 */
	private boolean isRefresh;

	/**
	 * Builds the fragment with an empty arguments Bundle.
	 */
	public static UtilFragment newInstance() {
		Bundle args = new Bundle();
		UtilFragment fragment = new UtilFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = setContentView(inflater, R.layout.fragment_refresh_list,
				container);
		initView();
		// The first request asks page 0 with isRefresh false, so its rows are appended to the
		// empty list and no refresh toast is shown.
		update();
		return view;
	}

	/**
	 * Header rows for the first and second report; null means not added, which lets the next
	 * answer build and add them.
	 */
	private View headView_1, headView_2;

	private void initView() {
		pullToRefreshPCFL.setPtrHandler(ptrDefaultHandler);
		loadMoreLMLV.setLoadMoreHandler(loadMoreHandler);
	}

	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			isRefresh = true;
			mPageNum = 0;// 刷新需要初始化页码
			// The headers are removed and nulled here so that the answer to this refresh builds
			// them again from its own report list.
			if (headView_1 != null) {
				loadMoreLMLV.removeHeaderView(headView_1);
				headView_1 = null;
			}
			if (headView_2 != null) {
				loadMoreLMLV.removeHeaderView(headView_2);
				headView_2 = null;
			}
			update();
		}
	};

	private LoadMoreHandler loadMoreHandler = new LoadMoreHandler() {

		@Override
		public void onLoadMore(DefaultLoadMore more) {

			// Example: totalPage 3 and pages 0 and 1 accepted gives mPageNum 2, so page 2 is
			// asked; after it is accepted, 3 < 3 fails and loadFinish ends paging.
			if (mPageNum < totalPage) {
				// After a failed refresh page 0 is asked again, and it replaces the rows.
				isRefresh = mPageNum == 0;
				update();
				// loadComplete is called right away, before the answer to this request comes.
				more.loadComplete();
			} else {
				PrintUtil.toastMakeText("已加载完");
				more.loadFinish();
			}
		}

	};

	private void update() {
		// Captured so the callback checks the page and mode as they were when asked, not values
		// changed by later pulls or loads.
		final int page = mPageNum;
		final boolean refresh = isRefresh;
		HomeBo.category_list_v2(null, page, new NewResultCallBack() {

			@Override
			public void onResultSuccess(int code, Result result) {
				// The pull's refresh ends when its answer comes. An answer for a page that is no
				// longer the next one (asked again before the first answer came, or overtaken by a
				// refresh) is dropped.
				if (refresh) {
					pullToRefreshPCFL.refreshComplete();
					loadMoreLMLV.resetLoadMore();
				}
				if (page != mPageNum) {
					return;
				}
				if (result.isSuccess()) {
					// The page is counted before the body is checked, so a null body still moves
					// on to the next page.
					mPageNum++;
					UtilBean utilBean = result.getObj(UtilBean.class);
					if (utilBean == null) {
						return;
					}
					totalPage = utilBean.getTotalPage();
					if (refresh) {
						PrintUtil.toastMakeText("刷新完成");
						// Sends the empty message 102 to the host's handler, and only when the
						// host is a MainActivity.
						if (mActivity instanceof MainActivity) {
							((MainActivity) mActivity).handler.sendEmptyMessage(102);
						}
						// Cleared only after a successful refresh answer, so a failed refresh
						// leaves the old rows on screen.
						dataList.clear();
					}
					if (utilBean.getCategoryList() != null) {
						dataList.addAll(utilBean.getCategoryList());
						// The adapter is created on the first answer that has categories and only
						// notified afterwards.
						if (adapter == null) {
							adapter = new UtilAdapter(mActivity, mInflater, dataList);
							loadMoreLMLV.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					List<ConsultReportBean> consultReportList = utilBean.getConsultReportList();
					// Only the first two reports are shown, each as its own header row, with
					// tap-through to its H5 page. Every page carries the list; the rows are added
					// once, until a refresh removes them.
					if (consultReportList != null && headView_1 == null) {
						// With an empty list nothing is added and headView_1 stays null, so a
						// later page's answer tries again.
						if (!consultReportList.isEmpty()) {
							final ConsultReportBean consultReport = consultReportList
									.get(0);
							headView_1 = LayoutInflater.from(mActivity).inflate(
									R.layout.item_main_util_head, null);
							UploadSingleView photo =
									(UploadSingleView) headView_1.findViewById(R.id.photo);
							TextView title = (TextView) headView_1.findViewById(R.id.title);
							TextView intro = (TextView) headView_1.findViewById(R.id.intro);
							TextView tvPrice = (TextView) headView_1.findViewById(R.id.tv_price);
							photo.setImageData(consultReport.getPic());
							title.setText(consultReport.getTitle());
							intro.setText(consultReport.getExpireDateStr());
							tvPrice.setText("¥ " + consultReport.getPackPrice());
							loadMoreLMLV.addHeaderView(headView_1);
							headView_1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The token and H5 version are read at tap time, not when the
									// row was built; the report id goes both into the URL
									// parameters and as the last startIntent argument.
									Map<String, String> params = new HashMap<String, String>();
									params.put("accessToken", UserCache.getUser().getAccessToken());
									params.put("id", String.valueOf(consultReport.getId()));
									params.put("h5Version", InitCache.getInit().getH5Version());
									WebActivity.startIntent(
											mActivity,
											consultReport.getTitle(),
											HttpUrl.getH5Url(
													"https://api.shop.example/consult_report/album_list.htm",
													params), String.valueOf(consultReport.getId()));
								}
							});
						}
						// A second row is built only for two or more reports; reports after index
						// 1 are not shown.
						if (consultReportList.size() >= 2) {
							final ConsultReportBean consultReport = consultReportList
									.get(1);
							headView_2 = LayoutInflater.from(mActivity).inflate(
									R.layout.item_main_util_head, null);
							UploadSingleView photo = (UploadSingleView) headView_2.findViewById(R.id.photo);
							TextView title = (TextView) headView_2.findViewById(R.id.title);
							TextView intro = (TextView) headView_2.findViewById(R.id.intro);
							TextView tvPrice = (TextView) headView_2.findViewById(R.id.tv_price);
							photo.setImageData(consultReport.getPic());
							title.setText(consultReport.getTitle());
							intro.setText(consultReport.getExpireDateStr());
							tvPrice.setText("¥ " + consultReport.getPackPrice());
							loadMoreLMLV.addHeaderView(headView_2);
							headView_2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("accessToken", UserCache.getUser().getAccessToken());
									params.put("id", String.valueOf(consultReport.getId()));
									params.put("h5Version", InitCache.getInit().getH5Version());
									WebActivity.startIntent(
											mActivity,
											consultReport.getTitle(),
											HttpUrl.getH5Url(
													"https://api.shop.example/consult_report/album_list.htm",
													params), String.valueOf(consultReport.getId()));
								}
							});
						}
					}
				} else {
					// On failure the page is not counted, so the next load-more asks the same page
					// again.
					result.printErrorMsg();
				}
			}
		});
	}
}
