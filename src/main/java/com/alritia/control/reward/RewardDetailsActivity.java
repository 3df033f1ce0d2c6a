/*
 * Shows one reward task's details: a header with the publisher, countdown, fee and pictures, a
 * paged list of operation rows below it, and bottom actions to favourite, share and take the task.
 * The task id travels in the intent extra under ID. update() fetches the task into data and only
 * then calls updateList(), which fills dataList page by page. The fields mPageNum, mTotalPage,
 * isRefresh and mPendingLoadMore are shared by reloads and load-more; each reload resets mPageNum
 * to 0 and sets isRefresh so the next page replaces the rows. Row actions arrive as messages on
 * handler, with an operate id in arg1.
 */
package com.alritia.control.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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
import com.alritia.adapter.RewardDetailsAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.ReportDialog;
import com.alritia.dialog.SelectDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.RewardData;
import com.alritia.popupView.InvoicePopupView;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.HttpUrl;
import com.alritia.view.NineGridLayout;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity 悬赏详情
 *
 */
public class RewardDetailsActivity extends BaseActivity {
	/**
	 * Intent extra key for the task id, always stored as a String; the int overloads of the start
	 * methods convert the id first.
	 */
	private static final String ID = "id";

	@FindViewById(id = R.id.back)
	private ImageButton backIBtn;

	@FindViewById(id = R.id.title)
	private TextView titleTV;

	@FindViewById(id = R.id.more_img)
	private ImageView moreIV;

	/**
	 * Pull-to-refresh is disabled in initView(), so reloads come only from results, messages and
	 * actions in this class.
	 */
	@FindViewById(id = R.id.refresh)
	private PtrClassicFrameLayout mRefresh;

	@FindViewById(id = R.id.loadMoreList)
	private LoadMoreListView mLoadMoreList;

	@FindViewById(id = R.id.collectLayout)
	private LinearLayout collectLL;

	@FindViewById(id = R.id.collectImg)
	private ImageView collectImgIV;

	@FindViewById(id = R.id.collect)
	private TextView collectTV;

	@FindViewById(id = R.id.shareLayout)
	private LinearLayout shareLL;

	@FindViewById(id = R.id.proclamation)
	private TextView proclamationTV;

	/**
	 * Added to the list as a header view and filled by update() once the task detail arrives.
	 */
	private HeadView headView;
	/**
	 * Created on the first successful page over the shared dataList; later pages only notify it.
	 */
	private RewardDetailsAdapter adapter;
	private InvoicePopupView invoicePopupView;
	private ReportDialog reportDialog;
	private WaitDialog waitDialog;
	/**
	 * Rebuilt on each use because their click listeners capture the operate id of the row that
	 * asked.
	 */
	private SelectDialog cancelBestAnswerDialog;
	private SelectDialog cancelSupportDialog;
	private HintDialog baoZiPayDialog;
	/**
	 * Built once on first use and then reused.
	 */
	private HintDialog isTeamDialog;
	private SelectDialog isVipDialog;

	/**
	 * Null until the first successful detail response; collect(), share() and the report submit
	 * check it before use.
	 */
	private RewardData data;
	private List<RewardData.OperateListBean> dataList = new ArrayList<>();
	/**
	 * When true, the next successful page clears dataList before adding its rows.
	 */
	private boolean isRefresh;
	/**
	 * Zero-based index of the next page to request; it advances only on a successful response.
	 */
	private int mPageNum = 0;
	/**
	 * Page count from the last list response; load-more stops once mPageNum reaches it.
	 */
	private int mTotalPage;
	/**
	 * Footer waiting on a request; the next list response completes it, even one that is then
	 * dropped.
	 */
	private DefaultLoadMore mPendingLoadMore;

	public static void startIntent(Context context, int id) {
		startIntent(context, String.valueOf(id));
	}

	public static void startIntent(Context context, String id) {
		Intent intent = new Intent(context, RewardDetailsActivity.class);
		intent.putExtra(ID, id);
		context.startActivity(intent);
	}

	public static void startIntentResult(Activity context, int id) {
		startIntentResult(context, String.valueOf(id));
	}

	/**
	 * Uses request code 0; a successful paid peek sets the result to REFRESH so the caller can
	 * reload.
	 */
	public static void startIntentResult(Activity context, String id) {
		Intent intent = new Intent(context, RewardDetailsActivity.class);
		intent.putExtra(ID, id);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_details);

		initView();
		update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share library gets the result first, so share callbacks are handled before the
		// refresh check.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// A child started for result that returns REFRESH causes a full reload from page 0.
		if (resultCode == REFRESH) {
			mPageNum = 0;
			isRefresh = true;
			waitDialog.show();
			update();
		}
	}

	private void initView() {
		backIBtn.setOnClickListener(listener);
		titleTV.setText("问题详情");
		moreIV.setVisibility(View.VISIBLE);
		moreIV.setImageResource(R.mipmap.more);
		moreIV.setOnClickListener(listener);

		headView = new HeadView(mActivity);
		mLoadMoreList.addHeaderView(headView);
		mLoadMoreList.setLoadMoreHandler(mLoadMoreHandler);

		mRefresh.setEnabled(false);

		collectLL.setOnClickListener(listener);
		shareLL.setOnClickListener(listener);
		proclamationTV.setOnClickListener(listener);

		waitDialog = new WaitDialog(mActivity);
		// Stays up until the first detail response dismisses it.
		waitDialog.show();
	}

	/**
	 * Fetches the task detail, then refreshes the header, the favourite button and the take
	 * button, and chains updateList() so rows are always stamped with the new data. On failure the
	 * wait dialog is dismissed, the error is printed and no list request is sent.
	 */
	private void update() {
		RewardBo.taskDetail(getIntent().getStringExtra(ID), new NewResultCallBack() {

			@Override
			public void onResultSuccess(int backCode, Result result) {
				waitDialog.dismiss();

				if (result.isSuccess()) {
					data = result.getObj(RewardData.class);
					headView.update(data);

					// Same rendering as in collect(): "y" means favourited.
					if (data.getIsFavorite().equals("y")) {
						collectImgIV.setImageResource(R.mipmap.collect_big_t);
						collectTV.setText("已收藏");
						collectTV.setTextColor(getResources().getColor(R.color.login));
					} else {
						collectImgIV.setImageResource(R.mipmap.collect_big_f);
						collectTV.setText("收藏");
						collectTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
					}

					// The take button is hidden for the publisher or when isOperate is anything
					// but "n"; for an ended task it stays visible, greyed and unclickable.
					if (data.getCurrentRole().equals("publisher") || !data.getIsOperate().equals("n")) {
						proclamationTV.setVisibility(View.GONE);
					} else {
						proclamationTV.setVisibility(View.VISIBLE);
						if (data.getState().equals("end")) {
							proclamationTV.setClickable(false);
							proclamationTV.setBackgroundColor(getResources().getColor(R.color.defaultHintText));
						}
					}

					updateList();
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	private void updateList() {
		// The page and refresh flag are captured at request time, so the response is judged
		// against what it asked for even if the fields change meanwhile. Example: load-more
		// requests page 2, then a reload sets mPageNum to 0 and requests page 0; the page 2
		// response sees 2 != 0 and is dropped, and the page 0 response is used.
		final int page = mPageNum;
		final boolean refresh = isRefresh;
		RewardBo.taskOperateList(getIntent().getStringExtra(ID), String.valueOf(page), new NewResultCallBack() {

			@Override
			public void onResultSuccess(int backCode, Result result) {
				if (mPendingLoadMore != null) {
					mPendingLoadMore.loadComplete();
					mPendingLoadMore = null;
				}
				// A response for a page that is no longer the next one (overtaken by a reload) is
				// dropped.
				if (page != mPageNum) {
					return;
				}
				if (result.isSuccess()) {
					// Because mPageNum advances only here, a failed page is requested again by the
					// next load-more.
					mPageNum++;
					mTotalPage = result.getTotalPage();

					if (refresh) {
						dataList.clear();
					}
					dataList.addAll(result.getListObj(RewardData.OperateListBean.class));
					// Task-level values (bao zi cost, current role, task id, peek flag) are copied
					// onto the first row for the adapter, and this runs after every page because a
					// refresh may replace that row.
					if (dataList.size() != 0) {
						dataList.get(0).setDataBaoZi(String.valueOf(data.getBaozi()));
						dataList.get(0).setDataCurrentRole(data.getCurrentRole());
						dataList.get(0).setDataId(String.valueOf(data.getId()));
						dataList.get(0).setDataIsPeek(data.getIsPeek());
					}
					if (adapter == null) {
						adapter = new RewardDetailsAdapter(RewardDetailsActivity.this, mInflater, dataList);
						mLoadMoreList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	/**
	 * Sends a toggle request and, only on success, flips the local isFavorite flag and redraws the
	 * button without fetching the detail again.
	 */
	private void collect() {
		if (data == null) {
			PrintUtil.toastMakeText("稍等一下");
			return;
		}
		RewardBo.favoriteTask(getIntent().getStringExtra(ID), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int backCode, Result result) {
				if (result.isSuccess()) {
					data.setIsFavorite(data.getIsFavorite().equals("y") ? "n" : "y");

					if (data.getIsFavorite().equals("y")) {
						collectImgIV.setImageResource(R.mipmap.collect_big_t);
						collectTV.setText("已收藏");
						collectTV.setTextColor(getResources().getColor(R.color.login));
					} else {
						collectImgIV.setImageResource(R.mipmap.collect_big_f);
						collectTV.setText("收藏");
						collectTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
					}
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	private void share() {
		if (data == null) {
			PrintUtil.toastMakeText("稍等一下");
		} else {
			// The first picture is the share image; a task without pictures falls back to the app
			// logo.
			if (data.getPics() == null || data.getPics().size() == 0) {
				new ShareDialog(mActivity,
						data.getShareUrl(),
						"ROSE-悬赏",
						data.getContent(),
						new UMImage(mActivity, R.mipmap.logo)).show();
			} else {
				new ShareDialog(mActivity,
						data.getShareUrl(),
						"ROSE-悬赏",
						data.getContent(),
						new UMImage(mActivity, data.getPics().get(0))).show();
			}
		}
	}

	/**
	 * Asks the user to confirm paying the task's bao zi cost to peek at the operation in arg1. On
	 * success the page reloads from 0 and REFRESH is set as the result, and the wait dialog stays
	 * until update() dismisses it; on failure it is dismissed and a bao zi purchase dialog is
	 * shown with the result.
	 */
	private void showBaoZiPayDialog(Message msg) {
		final String operateId = String.valueOf(msg.arg1);
		baoZiPayDialog = new HintDialog(mActivity, "支付确认", "偷看该内容需要" + data.getBaozi() + "个包子", "确认支付", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baoZiPayDialog.dismiss();
				waitDialog.show();

				RewardBo.taskPeek(String.valueOf(data.getId()), operateId, new NewResultCallBack() {
					@Override
					public void onResultSuccess(int backCode, Result result) {
						if (result.isSuccess()) {
							PrintUtil.toastMakeText( "支付成功");
							mPageNum = 0;
							isRefresh = true;
							setResult(REFRESH);
							update();
						} else {
							waitDialog.dismiss();
							DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
						}
					}
				});
			}
		});
		baoZiPayDialog.show();
	}

	/**
	 * Shows no dialog: it sends the best-answer request at once, while the cancel variant below
	 * asks for confirmation and then calls the same taskSetBestAnswer endpoint.
	 */
	private void showBestAnswerDialog(final int id) {
		waitDialog.show();

		RewardBo.taskSetBestAnswer(String.valueOf(data.getId()), String.valueOf(id), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int backCode, Result result) {
				if (result.isSuccess()) {
					mPageNum = 0;
					isRefresh = true;
					update();
				} else {
					waitDialog.dismiss();
					result.printErrorMsg();
				}
			}
		});
	}

	private void showCancelBestAnswerDialog(final int id) {
		cancelBestAnswerDialog = new SelectDialog(mActivity, "确认", "确定要取消榜首吗？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelBestAnswerDialog.dismiss();
				waitDialog.show();

				RewardBo.taskSetBestAnswer(String.valueOf(data.getId()), String.valueOf(id), new NewResultCallBack() {
					@Override
					public void onResultSuccess(int backCode, Result result) {
						if (result.isSuccess()) {
							mPageNum = 0;
							isRefresh = true;
							update();
						} else {
							waitDialog.dismiss();
							result.printErrorMsg();
						}
					}
				});
			}
		});
		cancelBestAnswerDialog.show();
	}

	/**
	 * Sends the support request at once; the cancel variant confirms first and calls the same
	 * taskSupport endpoint.
	 */
	private void showSupportDialog(final int id) {
		waitDialog.show();

		RewardBo.taskSupport(String.valueOf(data.getId()), String.valueOf(id), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int backCode, Result result) {
				if (result.isSuccess()) {
					mPageNum = 0;
					isRefresh = true;
					update();
				} else {
					waitDialog.dismiss();
					result.printErrorMsg();
				}
			}
		});
	}

	private void showCancelSupportDialog(final int id) {
		cancelSupportDialog = new SelectDialog(mActivity, "确认", "确定要取消支持吗？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelSupportDialog.dismiss();
				waitDialog.show();

				RewardBo.taskSupport(String.valueOf(data.getId()), String.valueOf(id), new NewResultCallBack() {
					@Override
					public void onResultSuccess(int backCode, Result result) {
						if (result.isSuccess()) {
							mPageNum = 0;
							isRefresh = true;
							update();
						} else {
							waitDialog.dismiss();
							result.printErrorMsg();
						}
					}
				});
			}
		});
		cancelSupportDialog.show();
	}

	/**
	 * Message codes for handler: PEEK through CANCEL_SUPPORT carry an operate id in arg1, and
	 * REPORT passes arg1 to the report dialog.
	 */
	public static final int ERROR = 0, REFRESH = 1, PEEK = 2, BEST_ANSWER = 11, CANCEL_BEST_ANSWER = 12,
			SUPPORT = 13, CANCEL_SUPPORT = 14, REPORT = 10001;

	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				mPageNum = 0;
				isRefresh = true;
				waitDialog.show();
				update();
				break;
			case PEEK:
				showBaoZiPayDialog(msg);
				break;
			case BEST_ANSWER:
				showBestAnswerDialog(msg.arg1);
				break;
			case CANCEL_BEST_ANSWER:
				showCancelBestAnswerDialog(msg.arg1);
				break;
			case SUPPORT:
				showSupportDialog(msg.arg1);
				break;
			case CANCEL_SUPPORT:
				showCancelSupportDialog(msg.arg1);
				break;
			case REPORT:
				// reportDialog exists only after the report entry of the more menu has been opened
				// once.
				reportDialog.notifyDataSetChanged(msg.arg1);
				break;
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more_img:
				// The popup and the report dialog are each built on first use and then reused.
				if (invoicePopupView == null) {
					invoicePopupView = new InvoicePopupView(mActivity, "举报", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							invoicePopupView.dismiss();

							if (reportDialog == null) {
								reportDialog = new ReportDialog(mActivity, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (data == null) {
											PrintUtil.toastMakeText("稍等一下");
											return;
										}
										RewardBo.taskReport(String.valueOf(data.getId()), reportDialog.getContent(), new NewResultCallBack() {
											@Override
											public void onResultSuccess(int backCode, Result result) {
												// The report dialog closes whether or not the report
												// succeeded.
												reportDialog.dismiss();
												if (result.isSuccess()) {
													PrintUtil.toastMakeText("举报成功");
												} else {
													result.printErrorMsg();
												}
											}
										});
									}
								});
							}
							reportDialog.show();
						}
					});
				}
				invoicePopupView.showAsDropDown(moreIV, Gravity.CENTER, 0, 0);
				break;
			case R.id.collectLayout:
				collect();
				break;
			case R.id.shareLayout:
				share();
				break;
			case R.id.proclamation:
				// Free-role users get a membership dialog that opens a web page built by
				// HttpUrl.getH5Url from the access token and H5 version.
				if (UserCache.getUser().getRole().equals("free")) {
					if (isVipDialog == null) {
						isVipDialog = new SelectDialog(mActivity, "提示", "您还是路人甲，无法揭榜", "购买会员", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isVipDialog.dismiss();
								Map<String, String> map = new HashMap<>();
								map.put("accessToken", UserCache.getUser().getAccessToken());
								map.put("h5Version", InitCache.getInit().getH5Version());
								WebActivity.startIntentResult(mActivity, "购买会员", HttpUrl.getH5Url("https://api.shop.example/my/buy_member.htm", map));
							}
						});
					}
					isVipDialog.show();
				} else {
					// Tasks whose answerRole is "team" turn away users outside a team; all others
					// open OperateActivity for a result.
					if (data.getAnswerRole().equals("team") && data.getIsTeam().equals("n")) {
						if (isTeamDialog == null) {
							isTeamDialog = new HintDialog(mActivity, "提示", "抱歉，该悬赏仅限ROSE专业团队揭榜，感谢您的参与", "确认", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									isTeamDialog.dismiss();
								}
							});
						}
						isTeamDialog.show();
					} else {
						OperateActivity.startIntentResult(mActivity, data);
					}
				}
				break;
			// The header avatar sends its clicks here, because HeadView.update() sets this
			// listener on it.
			case R.id.headPortrait:
				PersonHomePageActivity.startIntent(mActivity, data.getPublisherId());
				break;
			}
		}
	};

	private LoadMoreHandler mLoadMoreHandler = new LoadMoreHandler() {

		@Override
		public void onLoadMore(DefaultLoadMore loadMore) {
			// Example: after two successful pages with mTotalPage 2, mPageNum is 2, so the footer
			// finishes with a toast and sends no request.
			if (mPageNum < mTotalPage) {
				// After a failed reload page 0 is asked again, and it replaces the rows.
				isRefresh = mPageNum == 0;
				mPendingLoadMore = loadMore;
				updateList();
			} else {
				PrintUtil.toastMakeText("已加载完");
				loadMore.loadFinish();
			}
		}
	};

	/**
	 * Header of the list: it inflates item_main_reward into itself and binds its own annotated
	 * fields in the constructor, and it shows nothing useful until update() is called with the
	 * fetched task.
	 */
	private class HeadView extends LinearLayout {

		@FindViewById(id = R.id.headPortrait)
		private UploadSingleView headPortraitUSV;

		@FindViewById(id = R.id.head_portrait_bg)
		private ImageView mHeadPortraitBg;

		@FindViewById(id = R.id.nickname)
		private TextView nicknameTV;

		@FindViewById(id = R.id.intro)
		private TextView introTV;

		@FindViewById(id = R.id.baoZiNum)
		private TextView baoZiNumTV;

		@FindViewById(id = R.id.newMessageNum)
		private TextView newMessageNumTV;

		@FindViewById(id = R.id.peepNum)
		private TextView peepNumTV;

		@FindViewById(id = R.id.content)
		private TextView contentTV;

		@FindViewById(id = R.id.photos)
		private NineGridLayout photosNGL;

		private HeadView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.item_main_reward, this, true);
			InjectedView.init(this, this);
		}

		private void update(RewardData data) {
			headPortraitUSV.setImageData(Window.toPx(50), data.getPublisherAvatar());
			headPortraitUSV.setOnClickListener(listener);
			// INVISIBLE, not GONE, keeps the badge's space so the layout does not shift between
			// publisher roles.
			mHeadPortraitBg.setVisibility(data.getPublisherRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
			nicknameTV.setText(data.getPublisherName());
			if (data.getState().equals("end")) {
				introTV.setText("悬赏结束");
			} else {
				introTV.setText(data.getCountdown());
			}
			baoZiNumTV.setText(String.valueOf(data.getFee()));
			newMessageNumTV.setText(String.valueOf(data.getOperateNum()));
			peepNumTV.setText(String.valueOf(data.getPeekNum()));
			contentTV.setText(data.getContent());
			// The grid is hidden when there are no pictures; otherwise thumbnails and full images
			// are passed separately.
			if (data.getPics() != null && data.getPics().size() != 0) {
				photosNGL.setVisibility(VISIBLE);
				photosNGL.setImagesData(data.getPicsThumbnail(), data.getPics(), true);
			} else {
				photosNGL.setVisibility(GONE);
			}
		}
	}
}
