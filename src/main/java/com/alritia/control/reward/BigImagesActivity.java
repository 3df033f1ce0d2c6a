/*
 * Shows a full-screen, swipeable picture viewer that takes its list from an Intent as a JSON array
 * string and parses it with JSONUtil into strings. onCreate loads the list and start index,
 * attaches the adapter and page listener, and adds one indicator dot per picture. It then checks
 * the starting dot and moves the pager to that page. Tapping any picture closes the screen.
 */
package com.alritia.control.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.photoview.views.PhotoViewPager;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.control.BaseActivity;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BigImagesActivity extends BaseActivity {
    @FindViewById(id = R.id.view_pager)
    private PhotoViewPager viewPager;

    @FindViewById(id = R.id.state_layout)
    private RadioGroup stateRg;

    private List<String> picList;
    private int index;
    /**
     * Public so other code can build the Intent itself with the same keys.
     */
    public static final String PIC_LIST = "picList";
    public static final String INDEX = "index";
    private PagerAdapter adapter;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Keeps index and the checked dot on the same position, one dot per page.
        @Override
        public void onPageSelected(int position) {
            index = position;
            RadioButton rb = (RadioButton) stateRg.getChildAt(position);
            rb.setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public static void startActivity(Context context, String picList, int index) {
        Intent i = new Intent(context, BigImagesActivity.class);
        i.putExtra(PIC_LIST, picList);
        i.putExtra(INDEX, index);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_images);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extra is parsed as JSON, for example ["a.jpg","b.jpg"] gives two entries. The list
        // must exist before the adapter and addStateRb read it.
        picList = JSONUtil.getListObj(getIntent().getStringExtra(PIC_LIST), String.class);
        // Defaults to the first page when no index was passed.
        index = getIntent().getIntExtra(INDEX, 0);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        addStateRb();
        // getChildAt returns null for an index past the last dot, and that case leaves no dot
        // checked.
        RadioButton childAt = (RadioButton) stateRg.getChildAt(index);
        if (childAt != null)
            childAt.setChecked(true);
        viewPager.setCurrentItem(index);
    }

    /**
     * Adds one 6 by 6 indicator with a right margin of 10 per picture, sized through Window.toPx,
     * so each dot's position matches its page.
     */
    private void addStateRb() {
        for (int i = 0; i < picList.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.view_red_dot, null);
            RadioGroup.LayoutParams params =
                    new RadioGroup.LayoutParams(Window.toPx(6), Window.toPx(6));
            params.rightMargin = Window.toPx(10);
            rb.setLayoutParams(params);
            stateRg.addView(rb);
        }
    }

    /**
     * Builds pages on demand from picList, one PhotoView each.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());
            // A tap on the picture closes the whole viewer.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            String picUrl = picList.get(position);
            if (!TextUtils.isEmpty(picUrl)) {
                GeekBitmap.display(photoView, picUrl);
                KLog.d(picUrl);
            } else {
                // An empty entry shows the upload image instead of loading a picture.
                photoView.setImageResource(R.mipmap.upload);
            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager discards it, so only pages near the current
            // one stay in the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison holds because instantiateItem returns the added view itself.
            return view == object;
        }

    }
}
