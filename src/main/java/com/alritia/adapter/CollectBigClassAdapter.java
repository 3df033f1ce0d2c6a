/*
 * Lists collected course entries, held as ArticleListData, in the item_clock_in row layout that
 * the clock-in lists also use. Each row gets picture, title, creation time, user name, view count
 * and like count. A tap on a row opens VodDetailActivity for that entry's id directly, without
 * passing a message through the host activity.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.entity.ArticleListData;

import java.util.List;

/**
 * 收藏 --- 大师云课堂栏目Adapter
 */
public class CollectBigClassAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<ArticleListData> dataList;

    public CollectBigClassAdapter(Activity mActivity, LayoutInflater mInflater, List<ArticleListData> dataList) {
        this.mActivity = mActivity;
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
        if (convertView == null) {
            // The shared item_clock_in layout means this holder looks up the same ids; here the
            // date view gets the creation time and the source view gets the user name.
            convertView = mInflater.inflate(R.layout.item_clock_in, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind so a recycled row opens the entry for its current position
        // rather than its previous one.
        myView.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VodDetailActivity.startActivity(mActivity, dataList.get(position).getId());
            }
        });

        // Uses the full picture from getPic, while ClockInAdapter uses getPicThumbnail for the
        // same layout.
        myView.photoUSV.setImageData(dataList.get(position).getPic());
        myView.titleTV.setText(dataList.get(position).getTitle());
        myView.dateTV.setText(dataList.get(position).getCreateTime());
        myView.sourceTV.setText(dataList.get(position).getUserName());
        // Counts go through String.valueOf so setText gets text and not a resource id.
        myView.lookNumTV.setText(String.valueOf(dataList.get(position).getBrowses()));
        myView.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));

        return convertView;
    }

    /**
     * Child views of one item_clock_in row, looked up once at inflation and reused through the
     * view tag.
     */
    private class ViewHolder {
        private RelativeLayout mainRL; //主内容区域
        private UploadSingleView photoUSV; //照片
        private TextView titleTV; //标题
        private TextView introTV; //介绍
        private TextView dateTV; //日期
        private TextView sourceTV; //来源
        private TextView lookNumTV; //浏览量
        private ImageView praiseIV; //赞
        private TextView praiseNumTV; //点赞数量

        private ViewHolder(View view) {
            mainRL = (RelativeLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
            introTV = (TextView) view.findViewById(R.id.intro);
            dateTV = (TextView) view.findViewById(R.id.date);
            sourceTV = (TextView) view.findViewById(R.id.source);
            lookNumTV = (TextView) view.findViewById(R.id.lookNum);
            praiseIV = (ImageView) view.findViewById(R.id.praise);
            praiseNumTV = (TextView) view.findViewById(R.id.praiseNum);
        }
    }
}
