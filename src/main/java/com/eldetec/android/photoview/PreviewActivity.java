/*
 * Shows the photos handed over under PHOTOS as swipeable PhotoView pages, each filling the pager,
 * with a title giving the current page and the total; the back view only finishes the activity.
 */
package com.eldetec.android.photoview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.views.PhotoViewPager;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.R;

public class PreviewActivity extends GeekActivity {

    /**
     * Extra key PhotoActivity uses to pass the selected list.
     */
    public static final String PHOTOS = "PHOTOS";


    private View backV;
    private TextView titleTv;
    private PhotoViewPager viewPager;

    private PagerAdapter adapter;

    private List<Photo> photos;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pages count from 0 and the title from 1: page 2 of 5 photos shows 3/5.
            titleTv.setText((position + 1) + "/" + photos.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        initViews();
        // PhotoActivity opens this screen only with a non-empty selection; the list must be
        // present because its size is read right away.
        photos = (List<Photo>) getIntent().getSerializableExtra(PHOTOS);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Set here because onPageSelected does not fire for the first page.
        titleTv.setText("1/" + photos.size());
        backV.setOnClickListener(clickListener);
    }


    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
        backV = findViewById(R.id.back);
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager);
    }

    //内部类
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Creates a fresh PhotoView for each page and adds it to the pager; the view itself is the
         * page key, which is why isViewFromObject compares by identity and destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Photo photo = photos.get(position);
            GeekBitmap.display(photoView, "file://" + photo.getPhotoPath());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }
}
