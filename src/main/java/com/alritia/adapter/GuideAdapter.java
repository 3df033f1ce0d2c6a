/*
 * Pages through a fixed set of guide images. When the last page settles, it starts either the main
 * screen or login and closes the hosting activity. Each image view is built once in the
 * constructor and serves as its own page object, so isViewFromObject compares them by identity.
 * setPrimaryItem schedules or cancels the exit runnable on the adapter's own handler.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritia.MainActivity;
import com.alritia.cache.UserCache;
import com.alritia.control.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of full-screen guide images. Once the last page is on screen, the guide leaves after
 * 1500 ms.
 */
public class GuideAdapter extends PagerAdapter {

    private List<View> viewList = new ArrayList<>();

    private Activity mActivity;

    private int realCount;

    public GuideAdapter(Activity activity, List<Integer> list) {
        mActivity = activity;
        ImageView imageView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each resource id gets one ImageView, stretched with FIT_XY to fill the page; an empty
        // list gives zero pages.
        for (int resId : list) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(resId);
            viewList.add(imageView);
        }
        realCount = viewList.size();
    }

    @Override
    public int getCount() {
        return realCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The views stay in viewList for the adapter's whole life, so a page is the same ImageView
        // object every time it is shown.
        View view = viewList.get(position % getCount());
        // addView rejects a child that already has a parent, so the view is first taken out of
        // this container in case it is still attached.
        container.removeView(view);
        container.addView(view);
        return view;
    }

    /** The page on screen; the pager names it again on each layout. */
    private int primary = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Without this check, every layout pass would post the exit again; with it, only a change
        // of page does.
        if (position == primary) return;
        primary = position;
        // Reaching the last page leaves the guide after a short delay
        if (position == getCount() - 1) {
            handler.postDelayed(run, 1500);
        } else {
            // Any other page on screen cancels a pending exit.
            handler.removeCallbacks(run);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // The main screen opens only for a cached user with a non-empty access token, and a
            // missing user or empty token goes to login. In both cases the guide activity is
            // finished, so going back does not return to it.
            if (UserCache.getUser() != null) {
                if (!TextUtils.isEmpty(UserCache.getUser().getAccessToken())) {
                    MainActivity.startIntent(mActivity);
                } else {
                    LoginActivity.startActivity(mActivity);
                }
            } else {
                LoginActivity.startActivity(mActivity);
            }
            mActivity.finish();
        }
    };
}
