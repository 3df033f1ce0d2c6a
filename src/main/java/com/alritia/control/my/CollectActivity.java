/*
 * Lists the user's favorite categories and opens a screen for each one through one shared click
 * listener that switches on the view id. Course, check-in and reward rows open a list screen, tool
 * and goods rows a grid screen, each started with only a title string. The report row opens an H5
 * page in WebActivity built with the user's access token and the H5 version, and the audio row
 * opens FavoriteAudioActivity.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.RefreshGridActivity;
import com.alritia.control.RefreshListActivity;
import com.alritia.control.WebActivity;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class CollectActivity extends BaseActivity {
	@FindViewById(id = R.id.title)
	private TextView titleTV;
	@FindViewById(id = R.id.back)
	private ImageButton backIBtn;
	@FindViewById(id = R.id.bigClass)
	private RelativeLayout bigClassRl;
	@FindViewById(id = R.id.clockIn)
	private RelativeLayout clockInRL;
	@FindViewById(id = R.id.util)
	private RelativeLayout utilRL;
	@FindViewById(id = R.id.reward)
	private RelativeLayout rewardRL;
	@FindViewById(id = R.id.goods)
	private RelativeLayout goodsRL;
	@FindViewById(id = R.id.report)
	private RelativeLayout reportRl;
	@FindViewById(id = R.id.audio)
	private RelativeLayout audioRl;

	/**
	 * Starts the screen from any Context with no extras.
	 */
	public static void startIntent(Context context) {
		context.startActivity(new Intent(context, CollectActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
	}

	/**
	 * Every row and the back button share one listener, so each needs its own case in the switch
	 * to do anything.
	 */
	private void initView() {
		titleTV.setText("收藏");
		backIBtn.setOnClickListener(listener);
		bigClassRl.setOnClickListener(listener);
		clockInRL.setOnClickListener(listener);
		utilRL.setOnClickListener(listener);
		rewardRL.setOnClickListener(listener);
		goodsRL.setOnClickListener(listener);
		reportRl.setOnClickListener(listener);
		audioRl.setOnClickListener(listener);

	}

	/**
	 * Since list and grid screens get only a title, the title string is the one value that differs
	 * between those rows here.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			 case R.id.bigClass:
				 RefreshListActivity.startIntent(mActivity, "收藏的大课");
				 break;
			 case R.id.clockIn:
				 RefreshListActivity.startIntent(mActivity, "收藏的打卡");
				 break;
			 case R.id.util:
				 RefreshGridActivity.startIntent(mActivity, "收藏的工具");
				 break;
			 case R.id.reward:
				 RefreshListActivity.startIntent(mActivity, "收藏的悬赏");
				 break;
			 case R.id.goods:
				 RefreshGridActivity.startIntent(mActivity, "收藏的商品");
				 break;
			 case R.id.report:
				 // Built again on each tap so that the current access token and H5 version go into
				 // the URL.
				 Map<String, String> params = new HashMap<>();
				 params.put("accessToken", UserCache.getUser().getAccessToken());
				 params.put("h5Version", InitCache.getInit().getH5Version());
				 WebActivity.startIntent(mActivity, "收藏的咨询报告", HttpUrl.getH5Url("https://api.shop.example/favorite/consult_report_list.htm",params));
				 break;
			  case R.id.audio:
				 FavoriteAudioActivity.actionStart(mActivity);
				 break;
			}
		}
	};

}
