/*
 * Adapts SearchData results into rows from the item_clock_in layout, showing cover, title,
 * creation time, browse count and like count. Tapping a row builds a query-parameter map from
 * three values: the signed-in user's access token from UserCache, the item id and the H5 version
 * from InitCache. HttpUrl.getH5Url turns that map and a fixed article-detail page address into a
 * URL. ClockInDetailsActivity then starts with the item id and that URL. Rows are recycled through
 * a ViewHolder kept in the view tag, and getView rebinds the fields and the listener on every
 * call.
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
import com.alritia.entity.SearchData;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchClockInAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stored without copying, and a null list makes getCount report zero rows.
     */
    private List<SearchData> dataList;


    public SearchClockInAdapter(Context mContext, LayoutInflater mInflater, List<SearchData> dataList) {
        super();
        this.mContext = mContext;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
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
        ViewHolder holder = null;
        // Inflate only when there is no row to reuse, and keep the holder in the tag so reused
        // rows skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_clock_in, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Replaced on every bind so a recycled row uses the id of its current position.
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is built at tap time, not at bind time, so the token and H5 version are
                // read fresh for every tap.
                Map<String, String> map = new HashMap<>();
                // The cached user is dereferenced directly, so a user must be present in UserCache
                // when a row is tapped.
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("id", String.valueOf(dataList.get(position).getId()));
                map.put("h5Version", InitCache.getInit().getH5Version());
                // The id goes to the activity twice: as a plain string argument and inside the
                // page URL's parameters.
                ClockInDetailsActivity.startIntent(mContext, String.valueOf(dataList.get(position).getId()), HttpUrl.getH5Url("https://api.appserver.example/article/detail.htm", map));
            }
        });

        holder.photoUSV.setImageData(dataList.get(position).getPic());
        holder.titleTV.setText(dataList.get(position).getTitle());
        holder.dateTV.setText(dataList.get(position).getCreateTime());
        holder.lookNumTV.setText(String.valueOf(dataList.get(position).getBrowses()));
        // The like count is turned into its string form before display, the same as the browse
        // count above.
        holder.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    private class ViewHolder {
        private RelativeLayout mainRL;
        private UploadSingleView photoUSV;
        private TextView titleTV;
        private TextView introTV;
        private TextView dateTV;
        private TextView sourceTV;
        private TextView lookNumTV;
        private ImageView praiseIV;
        private TextView praiseNumTV;

        private ViewHolder(View v) {
            mainRL = (RelativeLayout) v
                    .findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) v.findViewById(R.id.photo);
            titleTV = (TextView) v.findViewById(R.id.title);
            introTV = (TextView) v.findViewById(R.id.intro);
            dateTV = (TextView) v.findViewById(R.id.date);
            sourceTV = (TextView) v.findViewById(R.id.source);
            lookNumTV = (TextView) v.findViewById(R.id.lookNum);
            praiseIV = (ImageView) v.findViewById(R.id.praise);
            praiseNumTV = (TextView) v.findViewById(R.id.praiseNum);
        }
    }
}
