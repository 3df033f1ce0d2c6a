/*
 * Shows an About screen with a title, the app's version name and two contact lines whose last few
 * characters are underlined and drawn in the login color; the back button closes it.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.control.BaseActivity;
import com.alritia.utils.CommUtil;

public class AboutActivity extends BaseActivity {
	@FindViewById(id = R.id.back)
	private ImageButton mBack;
	@FindViewById(id = R.id.title)
	private TextView mTitle;
	@FindViewById(id = R.id.version)
	private TextView mVersion;
	@FindViewById(id = R.id.weibo)
	private TextView mWeibo;
	@FindViewById(id = R.id.weixin)
	private TextView mWeixin;
	/**
	 * Only the tail of each string is styled by initView, so editing these texts changes which
	 * characters get the underline and color.
	 */
	private String weiboStr="官方微博: @样品店";
	private String weixinStr="官方微信公众号: 样品店";
	public static void startIntent(Context context){
		context.startActivity(new Intent(context,AboutActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	private void initView(){
		mBack.setOnClickListener(clickListener);
		mTitle.setText("关于");
		SpannableString weiboss = new SpannableString(weiboStr);
		// The spans cover the last 4 characters of weiboStr and the last 3 of weixinStr, counted
		// in UTF-16 chars.
		weiboss.setSpan(new UnderlineSpan(), weiboStr.length() - 4, weiboStr.length(), 0);
		weiboss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login)), weiboStr.length() - 4, weiboStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString weixinss = new SpannableString(weixinStr);
		weixinss.setSpan(new UnderlineSpan(), weixinStr.length() - 3, weixinStr.length(), 0);
		weixinss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login)), weixinStr.length() - 3, weixinStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The version name comes from CommUtil for this activity.
		mVersion.setText("版本: "+CommUtil.getVersionName(mActivity));
		mWeibo.setText(weiboss);
		mWeixin.setText(weixinss);
	}
	 /**
	  * Only the back button uses this listener, so any click finishes the screen.
	  */
	 private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
