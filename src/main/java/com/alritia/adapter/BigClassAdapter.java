/*
 * Adapts a list of VideoListData.CourseList entries for a list view: the row count follows the
 * list size, getItem returns the entry at a position and the position serves as the item id. The
 * host activity, inflater and list are all taken from the constructor.
 */
package com.alritia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.entity.VideoListData;

import java.util.List;

/**
 * 大师云课堂Adapter
 */
public class BigClassAdapter extends BaseAdapter {

    private GeekActivity mActivity;
    private LayoutInflater mInflater;
    private List<VideoListData.CourseList> dataList;

    /**
     * The caller's list is stored by reference, so later changes to it are seen by getCount and
     * getItem after notifyDataSetChanged without building a new adapter.
     */
    public BigClassAdapter(GeekActivity mActivity, LayoutInflater mInflater, List<VideoListData.CourseList> dataList) {
        this.mActivity = mActivity;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem indexes the list without a check, so callers must
        // keep positions below this count.
        if (dataList != null) {
            return dataList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions and change whenever entries move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout mainLL; //主内容
        private UploadSingleView photoUSV; //封面
        private UploadSingleView headPortraitUSV; //头像
        private ImageView mHeadPortraitBg;
        private TextView nicknameTV; //昵称
        private TextView introTV; //介绍
        private TextView dateTV; //日期
        private TextView priceTagTV; //价格标签
        private TextView priceTV; //价格

        private ViewHolder(View view) {
            mainLL = (LinearLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            headPortraitUSV = (UploadSingleView) view.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) view.findViewById(R.id.head_portrait_bg);
            nicknameTV = (TextView) view.findViewById(R.id.nickname);
            introTV = (TextView) view.findViewById(R.id.intro);
            dateTV = (TextView) view.findViewById(R.id.date);
            priceTagTV = (TextView) view.findViewById(R.id.priceTag);
            priceTV = (TextView) view.findViewById(R.id.price);
        }
    }
}
