/*
 * Shows category cards (thumbnail, name, description) from CategoryListData and routes a tap by
 * host activity, giving two levels of navigation. From MainActivity a card opens UtilListActivity
 * for that category, and inside UtilListActivity a card opens UtilGridActivity.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.control.main.UtilGridActivity;
import com.alritia.control.main.UtilListActivity;
import com.alritia.entity.CategoryListData;

import java.util.List;

public class UtilAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<CategoryListData> dataList;

    /**
     * The list is kept by reference, and a null list yields no rows through getCount.
     */
    public UtilAdapter(Activity activity, LayoutInflater inflater, List<CategoryListData> data) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = data;
    }

    @Override
    public int getCount() {
        if (dataList != null) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate the layout and look up child views; recycled rows take the
        // ViewHolder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_util, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on each bind so a recycled row opens its current item; under
        // any host other than these two activities the tap does nothing.
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof MainActivity) {
                    UtilListActivity.startIntent(mActivity, dataList.get(position).getName(), dataList.get(position).getId());
                } else if (mActivity instanceof UtilListActivity) {
                    // The grid screen receives the name, the description, and the parent id and id
                    // converted to strings.
                    UtilGridActivity.startIntent(mActivity,
                            dataList.get(position).getName(),
                            dataList.get(position).getDescription(),
                            String.valueOf(dataList.get(position).getParentId()),
                            String.valueOf(dataList.get(position).getId()));
                }
            }
        });
        holder.photoUSV.setImageData(dataList.get(position).getPicThumbnail());
        holder.titleTV.setText(dataList.get(position).getName());
        holder.introTV.setText(dataList.get(position).getDescription());
        return convertView;
    }

    /**
     * Caches the card's views, looked up once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout mainRL;
        private UploadSingleView photoUSV;
        private TextView titleTV;
        private TextView introTV;

        private ViewHolder(View view) {
            mainRL = (RelativeLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
            introTV = (TextView) view.findViewById(R.id.intro);
        }
    }
}
