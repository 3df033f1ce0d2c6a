/*
 * Lists goods as rows with a thumbnail, title, price and an optional member price, and opens a
 * goods detail web page when a row is tapped. The tap builds a parameter map from the logged-in
 * user's access token, the goods id and the cached H5 version. It turns that map into a page
 * address with HttpUrl.getH5Url and starts WebActivity with the address, a fixed title and the id.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.alritia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.entity.GoodsData;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {

    private List<GoodsData> dataList;

    private LayoutInflater mInflater;

    private Context mContext;

    public GoodsAdapter(Context context, LayoutInflater inflater, List<GoodsData> list) {
        mContext = context;
        mInflater = inflater;
        dataList = list;
    }

    @Override
    public int getCount() {
        if (null != dataList) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_goods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is built at tap time, not bind time, so it carries the token and H5
                // version cached when the user taps.
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("id", String.valueOf(dataList.get(position).getId()));
                map.put("h5Version", InitCache.getInit().getH5Version());
                WebActivity.startIntent(mContext, "商品详情", HttpUrl.getH5Url("https://api.shop.example/goods/detail.htm", map), String.valueOf(dataList.get(position).getId()));
            }
        });
        holder.photoUSV.setImageData(dataList.get(position).getPicThumbnail());
        holder.introTV.setText(dataList.get(position).getTitle());
        // The member price and its companion view are hidden together when the value is "0" or
        // empty. A null value fails the first test but passes TextUtils.isEmpty, so it is hidden
        // too. INVISIBLE keeps their space, so the row layout does not shift.
        if ("0".equalsIgnoreCase(dataList.get(position).getMemberPrice()) || TextUtils.isEmpty(dataList.get(position).getMemberPrice())) {
            holder.tvMemberPrice.setVisibility(View.INVISIBLE);
            holder.textView.setVisibility(View.INVISIBLE);
        } else {
            // Both views are made visible again because a recycled row may have hidden them. For
            // example, a member price of "12.5" shows as "¥ 12.5".
            holder.tvMemberPrice.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.tvMemberPrice.setText("¥ " + dataList.get(position).getMemberPrice());
        }
        // The price is always shown, with the same "¥ " prefix as the member price.
        holder.priceTV.setText("¥ " + dataList.get(position).getPrice());
        return convertView;
    }

    private class ViewHolder {

        private LinearLayout mainLL;
        private UploadSingleView photoUSV;
        private TextView introTV;
        private TextView priceTV;
        private TextView tvMemberPrice;
        private TextView textView;

        private ViewHolder(View view) {
            mainLL = (LinearLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            introTV = (TextView) view.findViewById(R.id.intro);
            priceTV = (TextView) view.findViewById(R.id.price);
            tvMemberPrice = (TextView) view.findViewById(R.id.tv_member_price);
            textView = (TextView) view.findViewById(R.id.text_view);
        }
    }
}
