/*
 * Shows grouped search results for one term, opens a fresh screen for each new term, and puts paid
 * items behind a permission check and a confirm-and-pay step. onCreate reads the term and hot word
 * id, prefills the search box and makes one request. Groups whose total count is zero are dropped,
 * and if none remain a message is shown with the term highlighted. Row actions arrive as handler
 * messages whose arg1 is a position in dataList. Each passes the permission dialog, then the paid
 * check, and only then reaches the adapter's clickClockIn or clickUtil.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.SearchResultAdapter;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.SearchBo;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.SearchData;
import com.alritia.utils.DialogUtil;

import java.util.List;

/**
 * 搜索结果界面
 */

public class SearchResultActivity extends BaseActivity {
	
	public static final String SEARCH_STR = "searchStr";
	public static final String HOT_WORDS_ID = "hotWordsId";
	
	@FindViewById(id = R.id.back)
	private ImageButton backIBtn;
	
	@FindViewById(id = R.id.inputSearch)
	private EditText inputSearchET;

	@FindViewById(id = R.id.searchNullLayout)
	private LinearLayout searchNullLL;
	
	@FindViewById(id = R.id.searchTxt)
	private TextView searchTV;
	
	@FindViewById(id = R.id.list)
	private ListView listLV;

	private SearchResultAdapter adapter;
	
	private String searchStr, hotWordsId;
	/**
	 * update() fills this list. Handler positions index into it, so they only make sense after the
	 * first successful answer.
	 */
	private List<SearchData> dataList;

	/**
	 * Holds the most recent pay dialog so that the payment callback can dismiss it.
	 */
	private HintDialog baoZiPayDialog;

	
	/**
	 * Handler codes: what picks the article path or the tool path, and arg1 carries the row
	 * position.
	 */
	public static final int NO_PERMISSION_CLOCK_IN = 1;
	public static final int NO_PERMISSION_UTIL = 2;
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_PERMISSION_CLOCK_IN:
				adapterClickClockIn(msg.arg1);
				break;
			case NO_PERMISSION_UTIL:
				adapterClickUtil(msg.arg1);
				break;
			}
		};
	};
	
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
	
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {


		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter acts, so one press does not start the search twice.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				//对输入内容进行搜索
				String sub = inputSearchET.getText().toString().trim();
				// The input is trimmed first, so text made only of spaces counts as empty.
				if(TextUtils.isEmpty(sub)){
					PrintUtil.toastMakeText("请输入要搜索的文章、视频、悬赏");
				}else{
					// A new search opens a fresh screen with the new term and no hot word, so the term
					// is what is searched, and closes this one instead of querying again in place.
					startIntent(SearchResultActivity.this, sub, null);
					finish();
				}
			}
			// Returning false leaves the key event unconsumed, so the EditText still handles it.
			return false;
		}};
	
	
	public static void startIntent(Context context, String searchStr, String hotWordsId) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra(SEARCH_STR, searchStr);
		intent.putExtra(HOT_WORDS_ID, hotWordsId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		getIntentData();
		initView();
		update();
	}

	private void getIntentData(){
		searchStr = getIntent().getStringExtra(SEARCH_STR);
		hotWordsId = getIntent().getStringExtra(HOT_WORDS_ID);
	}
	
	private void initView(){
		inputSearchET.setText(searchStr);
		inputSearchET.setOnKeyListener(onKeyListener);
		backIBtn.setOnClickListener(listener);
		// Puts the cursor after the prefilled term so typing continues it.
		Selection.setSelection(inputSearchET.getText(), inputSearchET.getText().toString().length());
	}
	
	private void update(){
		SearchBo.searchResult(searchStr, hotWordsId, new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int code, Result result) {
				if(result.isSuccess()){
					dataList = result.getListObj(SearchData.class);
					// Removing at i shifts the next group into slot i, so i steps back by one to
					// check that group too. Example: counts [0, 0, 3] become [0, 3] with i back at
					// 0, then [3], and the loop keeps the group with 3.
					for (int i = 0; i < dataList.size(); i++) {
						if(dataList.get(i).getTotalCount() == 0){
							dataList.remove(i);
							i = i - 1;
						}
					}
					if(dataList.size() == 0){
						searchNullLL.setVisibility(View.VISIBLE);
						final SpannableStringBuilder style = new SpannableStringBuilder("没有找到“" + searchStr + "”相关结果");
						// The span starts at 5, the length of the text before the term, and covers
						// searchStr.length() characters, so only the term is recolored.
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login)), 5, 5 + searchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						searchTV.setText(style);
					} else {
						searchNullLL.setVisibility(View.GONE);
						if(adapter == null){
							// Besides the rows, the adapter is given the term and the hot word id.
							adapter = new SearchResultAdapter(mActivity, mInflater, dataList, searchStr, hotWordsId);
							listLV.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}else {
					result.printErrorMsg();
				}
			}
		});
	}
	
	private void adapterClickClockIn(final int position) {
		// The position comes from the message's arg1. The pay check runs only when
		// showNoPermissionDialog returns true.
		if(DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(position).getAccessRole())){
			isPayClockIn(position);
		}
	}
	
	private void adapterClickUtil(final int position) {
		if(DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(position).getAccessRole())){
			isPayUtil(position);
		}
	}
	
	private void isPayClockIn(final int position) {
		// A row counts as paid when isPay is "y" in any case, and as free only when price is
		// exactly the string "0". Either way it goes straight to the adapter.
		if("y".equalsIgnoreCase(dataList.get(position).getIsPay()) || "0".equalsIgnoreCase(dataList.get(position).getPrice())){
			adapter.clickClockIn(position);
		} else {
			//未支付且需付费，确认后支付
			baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该文章需要支付" + dataList.get(position).getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item id is sent as a string with the type "article"; the tool path sends
					// "tool" instead.
					AlriTiaBo.browsePay(dataList.get(position).getId() + "", "article", new NewResultCallBack() {
						
						@Override
						public void onResultSuccess(int code, Result result) {
							// The dialog closes whatever the answer is.
							baoZiPayDialog.dismiss();
							if(result.isSuccess()){
								// Marking the row paid locally lets later taps on it skip the
								// dialog without asking the server again.
								dataList.get(position).setIsPay("y");
								adapter.clickClockIn(position);
							} else {
								// On failure the item stays closed, and the server's result is
								// passed to showBaoZiBuyDialog.
								DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
							}
						}
					});
				}
			});
			baoZiPayDialog.show();
		}
	}
	
	private void isPayUtil(final int position) {
		if("y".equalsIgnoreCase(dataList.get(position).getIsPay()) || "0".equalsIgnoreCase(dataList.get(position).getPrice())){
			// Unlike the article path, the tool path also hands the adapter the row's second
			// category name.
			adapter.clickUtil(position, dataList.get(position).getSecondCategoryName());
		} else {
			//未支付且需付费，确认后支付
			baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该工具需要支付" + dataList.get(position).getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlriTiaBo.browsePay(dataList.get(position).getId() + "", "tool", new NewResultCallBack() {
						
						@Override
						public void onResultSuccess(int code, Result result) {
							baoZiPayDialog.dismiss();
							if(result.isSuccess()){
								// As with articles, a good payment marks the row paid before
								// opening it.
								dataList.get(position).setIsPay("y");
								adapter.clickUtil(position, dataList.get(position).getSecondCategoryName());
							} else {
								DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
							}
						}
					});
				}
			});
			baoZiPayDialog.show();
		}
	}
}
