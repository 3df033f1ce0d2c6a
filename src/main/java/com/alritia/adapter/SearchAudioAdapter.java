/*
 * Adapts a list of SearchData search results into list rows inflated from the item_clock_in
 * layout, showing each item's cover, title, creation time, browse count and like count. Tapping a
 * row opens AudioListActivity with that item's id. Child views are looked up once per inflated row
 * and kept in a ViewHolder stored as the row's tag. getView rebinds every shown field and the
 * click listener on each call, so a recycled row carries nothing over from the position it showed
 * before.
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
import com.alritia.control.main.AudioListActivity;
import com.alritia.entity.SearchData;

import java.util.List;

public class SearchAudioAdapter extends BaseAdapter {
    /**
     * Context handed to AudioListActivity.actionStart when a row is tapped.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stored as given, not copied, so the adapter reads whatever this list holds at the moment
     * each method runs.
     */
    private List<SearchData> dataList;


    public SearchAudioAdapter(Context mContext, LayoutInflater mInflater, List<SearchData> dataList) {
        super();
        this.mContext = mContext;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the host shows an empty list rather than calling
        // getView.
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
        // The row position doubles as the id, so ids follow list order and are not tied to a
        // particular item.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is available for reuse: inflate one, attached to no
        // parent yet, and tag it with its holder so later reuse can skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_clock_in, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind because a recycled row would otherwise still open
        // the item of the position it last showed.
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioListActivity.actionStart(mContext,dataList.get(position).getId());
            }
        });

        holder.photoUSV.setImageData(dataList.get(position).getPic());
        holder.titleTV.setText(dataList.get(position).getTitle());
        holder.dateTV.setText(dataList.get(position).getCreateTime());
        // The browse and like counts are turned into their string form before being shown.
        holder.lookNumTV.setText(String.valueOf(dataList.get(position).getBrowses()));
        holder.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated, so rebinding needs no
     * further lookups.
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
