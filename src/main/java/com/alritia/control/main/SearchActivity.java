/*
 * Shows a search screen with a text box and a tag layout of hot words fetched from
 * SearchBo.searchHotWords when the screen is created. Pressing Enter with non-blank text opens
 * SearchResultActivity with the typed query. Tapping a tag opens the same screen with that tag's
 * word and id. Both paths finish this screen after starting the result screen, and the cancel
 * button only finishes it.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.SearchBo;
import com.alritia.control.BaseActivity;
import com.alritia.entity.SearchHotWordsData;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Description: 搜索Activity
 */
public class SearchActivity extends BaseActivity {

	@FindViewById(id = R.id.cancel)
	private TextView cancelTV;
	@FindViewById(id = R.id.hotSearch)
	private TagFlowLayout hotSearchTFL;
	@FindViewById(id = R.id.inputSearch)
	private EditText inputSearchET;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.cancel) {
				finish();
			}
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int i, KeyEvent keyEvent) {
			// Acts only on Enter's key-up, so one press starts one search rather than reacting to
			// both the down and the up event.
			if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Trimmed, so input made only of spaces counts as empty and shows the toast
				// instead of searching.
				String s = inputSearchET.getText().toString().trim();
				if (TextUtils.isEmpty(s)) {
					PrintUtil.toastMakeText("请输入要搜索的文章、视频、悬赏");
				} else {
					// Typed queries carry no hot-word id, so null goes in its place.
					SearchResultActivity.startIntent(SearchActivity.this, s, null);
					finish();
				}
			}
			// Returning false leaves every key, Enter included, unconsumed, so the text box still
			// does its default handling.
			return false;
		}
	};

	/**
	 * 启动搜索
	 *
	 * @param context
	 */
	public static void startIntent(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		// Runs after initView; the hot-word answer fills the tag layout later, when the callback
		// fires.
		getHistorySearch();
	}

	private void initView() {
		cancelTV.setOnClickListener(listener);
		inputSearchET.setOnKeyListener(onKeyListener);
	}

	private void getHistorySearch() {
		SearchBo.searchHotWords(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int statusCode, Result result) {
				// On failure the error is printed and the tag layout stays without tags.
				if (result.isSuccess()) {
					List<SearchHotWordsData> searchList = result.getListObj(SearchHotWordsData.class);
					initSearchView(searchList);

				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	private void initSearchView(final List<SearchHotWordsData> dataList) {
		// A null list leaves the layout without an adapter, so no tags appear.
		if (dataList == null) {
			return;
		}
		hotSearchTFL.setAdapter(new TagAdapter<SearchHotWordsData>(dataList) {
			@Override
			public View getView(FlowLayout parent, int position, SearchHotWordsData o) {
				// Inflated with attach set to false so that the tag layout itself places each
				// returned view.
				TextView textView = (TextView) mInflater.inflate(R.layout.item_history_search, hotSearchTFL, false);
				textView.setText(o.getWord());
				return textView;
			}
		});
		hotSearchTFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// position indexes the same list the adapter drew from, so the word and id belong
				// to the tapped tag; the id is turned into text to fit the string extra.
				SearchResultActivity.startIntent(mActivity,dataList.get(position).getWord(),String.valueOf(dataList.get(position).getId()));
				finish();
				// Returning true marks the tap as handled.
				return true;
			}
		});
	}
}
