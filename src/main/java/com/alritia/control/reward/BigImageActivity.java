/*
 * Shows a full-screen, swipeable viewer for a list of pictures handed over in an Intent as one
 * bracketed, comma-separated string, together with a start index. getIntentData splits that string
 * into picList, and initImagePager attaches a PhotoView page per entry. It also adds one small
 * radio button per entry as a position indicator. The page-change listener keeps index and the
 * checked dot in step with the pager.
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
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.photoview.views.PhotoViewPager;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.control.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseActivity {
    @FindViewById(id = R.id.view_pager)
    private PhotoViewPager viewPager;

    @FindViewById(id = R.id.state_layout)
    private RadioGroup stateRg;

    /**
     * Must be filled before initImagePager runs, because the adapter's count and the dot loop both
     * read it.
     */
    private List<String> picList;
    /**
     * Starts as the Intent's index and then follows the selected page.
     */
    private int index;

    private static final String PIC_LIST = "picList";
    private static final String INDEX = "index";

    /**
     * Checks the dot at the same position as the page, which relies on initImagePager adding
     * exactly one dot per picture.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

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

    /**
     * The picture list travels as a single string, for example "[a.jpg,b.jpg]", which getStrList
     * splits when the screen opens.
     */
    public static void startActivity(Context context, String picList, int index) {
        Intent i = new Intent(context, BigImageActivity.class);
        i.putExtra(PIC_LIST, picList);
        i.putExtra(INDEX, index);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters: initImagePager reads picList and index, which getIntentData sets.
        getIntentData();
        initImagePager();
    }

    private void getIntentData() {
        String json = getIntent().getStringExtra(PIC_LIST);
        picList = getStrList(json);
        // Falls back to the first page when no index was passed.
        index = getIntent().getIntExtra(INDEX, 0);
        KLog.d("imgs", "picList = " + picList.toString() + " , index = " + index);
    }

    private void initImagePager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // One 6 by 6 dot per picture, each with a right margin of 10, sized through Window.toPx.
        for (int i = 0; i < picList.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.view_red_dot, null);
            RadioGroup.LayoutParams params =
                    new RadioGroup.LayoutParams(Window.toPx(6), Window.toPx(6));
            params.rightMargin = Window.toPx(10);
            rb.setLayoutParams(params);
            stateRg.addView(rb);
        }
        // getChildAt returns null for a position outside the group, so an index past the last
        // picture, such as 5 with three pictures, leaves every dot unchecked.
        RadioButton childAt = (RadioButton) stateRg.getChildAt(index);
        if (childAt != null)
            childAt.setChecked(true);
        viewPager.setCurrentItem(index);
    }

    /**
     * A null, empty or "[]" input gives an empty list, so the pager shows no pages. Otherwise the
     * first and last characters are dropped and the rest is split on commas, so "[a.jpg,b.jpg]"
     * gives "a.jpg" and "b.jpg". Entries are kept exactly as they appear between the commas.
     */
    private List<String> getStrList(String arrayStr) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(arrayStr) || arrayStr.equals("[]")) {
            return list;
        }
        String str = arrayStr.substring(1, arrayStr.length() - 1);
        String[] strings = str.split(",");
        for (String string : strings) {
            list.add(string);
        }
        return list;
    }


    /**
     * Creates one PhotoView per page on demand and removes it when the pager discards that page.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());

            String picUrl = picList.get(position);
            // An empty entry, for example the middle of "[a,,b]", shows a placeholder drawable
            // instead of loading.
            if (!TextUtils.isEmpty(picUrl)) {
                GeekBitmap.display(photoView, picUrl);
                KLog.d(picUrl);
            } else {
                photoView.setImageResource(R.drawable.ic_pic_loding);
            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the added view itself as
            // the page key.
            return view == object;
        }

    }

}
