/*
 * Shows a swipeable sequence of four guide images: a caller opens the screen through the static
 * starter, onCreate inflates the layout, and initView hands the image resource list to a
 * GuideAdapter set on the pager.
 */
package com.alritia.control.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.GuideAdapter;
import com.alritia.control.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>引导页面</p>
 */
public class GuideActivity extends BaseActivity {

    public static void startIntent(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }

    @FindViewById(id = R.id.pager)
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {

        // The list order is the page order the pager shows, so reordering these adds reorders the
        // guide.
        List<Integer> resList = new ArrayList<Integer>();
        resList.add(R.mipmap.guide_1);
        resList.add(R.mipmap.guide_2);
        resList.add(R.mipmap.guide_3);
        resList.add(R.mipmap.guide_4);

        GuideAdapter guideAdapter = new GuideAdapter(this, resList);
        mPager.setAdapter(guideAdapter);

    }
}
