/*
 * Shows two web lists in tabs picked by a radio group: the first tab shows the "发榜" (publish) page
 * and the second the "揭榜" (operate) page. Both pages use the same H5 address with the access
 * token, the H5 version from InitCache and a type parameter. With no id extra the activity shows
 * the current user's pages from my.htm. With an id it uses ta.htm and adds personId. onCreate runs
 * initView before initFragment, and initFragment shows the publish page first.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebFragment;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class MyProclamationActivity extends BaseActivity {
    @FindViewById(id = R.id.left)
    private RelativeLayout       backRL;
    @FindViewById(id = R.id.titleGroup)
    private RadioGroup           titleRG;

    private WebFragment         operateFragment;
    private WebFragment         publishFragment;

    /**
     * Intent extra key. The value is stored as a String because initFragment reads it with
     * getStringExtra, which would not return an int extra.
     */
    private static final String ID = "id";

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
            }
        }
    };

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, MyProclamationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id is converted to text so the getStringExtra call in initFragment finds it.
     */
    public static void startIntent(Context context, int id) {
        Intent intent = new Intent(context, MyProclamationActivity.class);
        intent.putExtra(ID, String.valueOf(id));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_proclamation);

        initView();
        initFragment();
    }

    private void initView() {
        backRL.setOnClickListener(listener);
        // The first tab is checked before the listener is attached, so no switch happens here
        // while the fragments are still null.
        titleRG.check(titleRG.getChildAt(0).getId());

        titleRG.setOnCheckedChangeListener(checkedChangeListener);
    }
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Tab 0 maps to the publish page and tab 1 to the operate page; any other id is
            // ignored.
            if (titleRG.getChildAt(0).getId() == checkedId) {
                switchFragment(publishFragment, R.id.contentView);
            } else if (titleRG.getChildAt(1).getId() == checkedId) {
                switchFragment(operateFragment, R.id.contentView);
            }
        }
    };

    private void initFragment() {
        Map<String, String> publishParams = new HashMap<>();
        Map<String, String> operateParams = new HashMap<>();

        // Both parameter maps share the token and H5 version and differ only in type, plus
        // personId when another user is shown.
        publishParams.put("accessToken", UserCache.getUser().getAccessToken());
        publishParams.put("type", "publish");
        publishParams.put("h5Version", InitCache.getInit().getH5Version());

        operateParams.put("accessToken", UserCache.getUser().getAccessToken());
        operateParams.put("type", "operate");
        operateParams.put("h5Version", InitCache.getInit().getH5Version());

        // A missing or empty id extra means the current user's own lists.
        if(TextUtils.isEmpty(getIntent().getStringExtra(ID))){//自己
            publishFragment = WebFragment.newInstance(HttpUrl.getH5Url("https://api.app-host.example/task/my.htm", publishParams), "发榜");
            operateFragment = WebFragment.newInstance(HttpUrl.getH5Url("https://api.app-host.example/task/my.htm", operateParams), "揭榜");
        }else{
            // The same person id goes into both maps so both tabs show that person's lists.
            publishParams.put("personId", getIntent().getStringExtra(ID));
            operateParams.put("personId", getIntent().getStringExtra(ID));
            publishFragment = WebFragment.newInstance(HttpUrl.getH5Url("https://api.app-host.example/task/ta.htm", publishParams), "发榜");
            operateFragment = WebFragment.newInstance(HttpUrl.getH5Url("https://api.app-host.example/task/ta.htm", operateParams), "揭榜");
        }


        // Shows the publish page first, matching the first tab checked in initView.
        setDefaultFragment(publishFragment, R.id.contentView);
    }
}
