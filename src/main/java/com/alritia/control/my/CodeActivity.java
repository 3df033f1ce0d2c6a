/*
 * Shows the user's discount code and the fee it takes off, fetched from MyBo once on create, and
 * copies the code to the clipboard on a long press. data stays null until a successful answer
 * comes, and the long-press handler checks it so nothing is copied before then.
 */
package com.alritia.control.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.entity.MyData;

public class CodeActivity extends BaseActivity {
	@FindViewById(id = R.id.title)
	private TextView mTitle;
	@FindViewById(id = R.id.code)
	private TextView mCode;
	@FindViewById(id = R.id.money)
	private TextView mMoney;
	@FindViewById(id = R.id.back)
	private ImageButton mBack;
	/**
	 * Set only by a successful answer; null before that.
	 */
	private MyData data;
	public static void startIntent(Context context){
		context.startActivity(new Intent(context,CodeActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		initView();
		update();
	}
	private void initView(){
		mBack.setOnClickListener(clickListener);
		mTitle.setText("优惠码");
		mCode.setOnLongClickListener(longClickListener);
	}
	private void update(){
		MyBo.myDiscountCode(new NewResultCallBack() {
			@Override
			public void onResultSuccess(int code, Result result) {
				if (result.isSuccess()) {
					data=result.getObj(MyData.class);
					mCode.setText(data.getDiscountCode());
					// The fee is put between two fixed text pieces as returned, with no
					// formatting.
					mMoney.setText("减免"+data.getDiscountFee()+"元");
				}
			}
		});
	}
	/**
	 * Only the back button is bound to this listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				backClick();
				break;
			}
		}
	};
	/**
	 * 点击返回按钮
	 */
	private void backClick() {
		finish();
	}

	private View.OnLongClickListener longClickListener=new View.OnLongClickListener() {


		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
			case R.id.code:
				// 优惠码尚未加载成功时不复制
				if (data != null) {
					String code = data.getDiscountCode();
					copy(code);
				}
				break;
			}
			// Returning false leaves the long click unconsumed, so the view may still handle it.
			return false;
		}
	};
	/**
	 * Puts the text on the system clipboard as plain text labelled "code", then shows a toast.
	 */
	private void copy(String text) {
		//获取剪贴板管理器
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 创建普通字符型ClipData
		ClipData mClipData = ClipData.newPlainText("code", text);
		// 将ClipData内容放到系统剪贴板里。
		cm.setPrimaryClip(mClipData);
		PrintUtil.toastMakeText("已复制到剪贴板");
	}
}
