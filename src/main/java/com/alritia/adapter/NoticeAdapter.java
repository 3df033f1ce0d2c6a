/*
 * Binds upcoming live notices to list rows, showing the title, live time, user name and
 * description. Each row also has a booking control whose label and colour follow the item's
 * isSubScribe flag. When the host is a NoticeActivity, tapping the control sends message 1 with
 * the row position in arg1 to the host's handler. The adapter itself never changes the flag.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritia.R;
import com.alritia.control.main.NoticeActivity;
import com.alritia.entity.NoticeData;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private List<NoticeData.HeraldListBean> dataList;

    private LayoutInflater mInflater;

    private Activity mActivity;

    public NoticeAdapter(Activity activity, LayoutInflater inflater, List<NoticeData.HeraldListBean> list) {
        mActivity = activity;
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
            convertView = mInflater.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTV.setText(dataList.get(position).getTitle());
        holder.dateTV.setText(dataList.get(position).getLiveTime());
        holder.nickNameTV.setText(dataList.get(position).getUserName());
        holder.introTV.setText(dataList.get(position).getDescription());
        // Only "y" counts as booked and gets the lighter #fdc8c8 background; any other value gets
        // the other label on #fa5d5d. Both branches set the text and the colour, so a recycled row
        // does not keep the last item's state.
        if (dataList.get(position).getIsSubScribe().equals("y")) {
            holder.concernTV.setText("已预约");
            holder.concernTV.setBackgroundColor(Color.parseColor("#fdc8c8"));
        } else {
            holder.concernTV.setText("预约");
            holder.concernTV.setBackgroundColor(Color.parseColor("#fa5d5d"));
        }
        // The listener captures this bind's position, so arg1 names the item the row showed when
        // it was last bound.
        holder.concernTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = position;
                if (mActivity instanceof NoticeActivity) {
                    ((NoticeActivity) mActivity).handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView titleTV;
        private TextView dateTV;
        private TextView nickNameTV;
        private TextView introTV;
        private TextView concernTV;

        private ViewHolder(View view) {
            titleTV = (TextView) view.findViewById(R.id.title);
            dateTV = (TextView) view.findViewById(R.id.date);
            nickNameTV = (TextView) view.findViewById(R.id.nickname);
            introTV = (TextView) view.findViewById(R.id.intro);
            concernTV = (TextView) view.findViewById(R.id.concern);
        }
    }
}
