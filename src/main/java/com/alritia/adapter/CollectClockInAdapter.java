/*
 * Lists collected clock-in articles in item_clock_in rows with picture, title, introduction,
 * creation time, view count and like count. Unlike ClockInAdapter, a tap here builds the article
 * detail H5 address itself from the cached token, the article id and the cached H5 version. It
 * then starts ClockInDetailsActivity at once, so only a Context is needed rather than a particular
 * host activity.
 */
package com.alritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.entity.ArticleListData;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏 --- 大师打卡栏目Adapter
 */
public class CollectClockInAdapter extends BaseAdapter {

    /**
     * Used to start the detail screen; no host type is checked, so any Context passed in is used
     * as is.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ArticleListData> dataList;

    public CollectClockInAdapter(Context mContext, LayoutInflater mInflater, List<ArticleListData> dataList) {
        this.mContext = mContext;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and the click listener index the list without a
        // check.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder myView;
        // Inflate only for a fresh row; recycled rows reuse the holder stored in the tag and are
        // rebound below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_clock_in, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        // Replaced on each bind so the captured position matches the row now shown.
        myView.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameters are read at tap time, not at bind time, so UserCache and InitCache
                // must both return objects when the row is tapped.
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("id", String.valueOf(dataList.get(position).getId()));
                map.put("h5Version", InitCache.getInit().getH5Version());
                // The same id goes to the activity both as its own argument and inside the
                // address.
                ClockInDetailsActivity.startIntent(mContext, String.valueOf(dataList.get(position).getId()),
                        HttpUrl.getH5Url("https://api.studio-app.example/article/detail.htm", map));
            }
        });

        myView.photoUSV.setImageData(dataList.get(position).getPic());
        myView.titleTV.setText(dataList.get(position).getTitle());
        myView.introTV.setText(dataList.get(position).getIntroduction());
        // The view named source shows the creation time, as in ClockInAdapter.
        myView.sourceTV.setText(dataList.get(position).getCreateTime());
        // String.valueOf keeps setText from treating a number as a resource id.
        myView.lookNumTV.setText(String.valueOf(dataList.get(position).getBrowses()));
        myView.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));

        return convertView;
    }

    /**
     * Child views of one item_clock_in row, found once at inflation and reached later through the
     * view tag.
     */
    private class ViewHolder {
        private RelativeLayout mainRL; //主内容区域
        private UploadSingleView photoUSV; //照片
        private TextView titleTV; //标题
        private TextView introTV; //介绍
        private TextView sourceTV; //来源
        private TextView lookNumTV; //浏览量
        private ImageView praiseIV; //赞
        private TextView praiseNumTV; //点赞数量

        private ViewHolder(View view) {
            mainRL = (RelativeLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
            introTV = (TextView) view.findViewById(R.id.intro);
            sourceTV = (TextView) view.findViewById(R.id.source);
            lookNumTV = (TextView) view.findViewById(R.id.lookNum);
            praiseIV = (ImageView) view.findViewById(R.id.praise);
            praiseNumTV = (TextView) view.findViewById(R.id.praiseNum);
        }
    }
}
