/*
 * Adapts ConsultReportBean items into rows from the item_main_util_head layout, showing cover,
 * title, expiry date text and package price. Tapping a row opens WebActivity with the item's
 * title, its id and an H5 URL. That URL comes from HttpUrl.getH5Url, given a fixed album-list page
 * address plus a parameter map of access token, item id and H5 version. Rows are recycled through
 * a ViewHolder kept in the view tag, and every bind resets the fields and the click listener.
 */
package com.alritia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.entity.ConsultReportBean;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchConsultReportAdapter extends BaseAdapter {
    /**
     * The activity used as the context that starts WebActivity.
     */
    private GeekActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Stored without copying, and a null list makes getCount report zero rows.
     */
    private List<ConsultReportBean> dataList;

    public SearchConsultReportAdapter(GeekActivity activity, LayoutInflater mInflater, List<ConsultReportBean> dataList) {
        super();
        this.mActivity = activity;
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
                    R.layout.item_main_util_head, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind so a recycled row opens the report at its current position.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time, so the access token from UserCache and the H5 version from
                // InitCache are read fresh on each tap.
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("id", String.valueOf(dataList.get(position).getId()));
                map.put("h5Version", InitCache.getInit().getH5Version());
                // The title is passed both as a separate argument and alongside the URL, and the
                // id is sent both inside the URL's parameters and as the last argument.
                WebActivity.startIntent(mActivity, dataList.get(position).getTitle(), HttpUrl.getH5Url("https://api.appserver.example/consult_report/album_list.htm", map),String.valueOf(dataList.get(position).getId()));
            }
        });

        holder.photoUSV.setImageData(dataList.get(position).getPic());
        holder.titleTv.setText(dataList.get(position).getTitle());
        // The intro view shows the item's formatted expiry date rather than a description.
        holder.introTv.setText(dataList.get(position).getExpireDateStr());
        // The price is prefixed with a yen sign and a space, so a package price of 99 shows as "¥
        // 99".
        holder.priceTV.setText("¥ " + dataList.get(position).getPackPrice());
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    private class ViewHolder {
        private RelativeLayout mainLL;
        private UploadSingleView photoUSV;
        private TextView titleTv;
        private TextView introTv;
        private TextView priceTV;

        private ViewHolder(View v) {
            mainLL = (RelativeLayout) v
                    .findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) v.findViewById(R.id.photo);
            titleTv = (TextView) v.findViewById(R.id.title);
            introTv = (TextView) v.findViewById(R.id.intro);
            // The price view is found by the id tv_price.
            priceTV = (TextView) v.findViewById(R.id.tv_price);
        }
    }
}
