/*
 * Lists answer options as tappable text rows and highlights one selected option. While the list is
 * open for answers, tapping a row sends the tapped position to a LiveDetailActivity host as
 * message 2 in arg1. The selection and whether taps are allowed are both read from the first item,
 * so changing either means updating that item and refreshing the list.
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
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.entity.LiveData;

import java.util.List;

public class QAndAAdapter extends BaseAdapter {

    private List<LiveData.OptionListBean> dataList;

    private LayoutInflater mInflater;

    private Activity mActivity;

    public QAndAAdapter(Activity activity, LayoutInflater inflater, List<LiveData.OptionListBean> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_q_and_a, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.answerTV.setText(dataList.get(position).getItem());
        // The first option carries the selected position and the clickable state for the whole list
        if (dataList.get(0).getPosition() == position) {
            // If the first item's position is 2, the third row gets white text on #8a8a8a and
            // every other row gets grey text on #e5e5e5. A position that matches no row, such as
            // -1, highlights none.
            holder.answerTV.setTextColor(Color.parseColor("#ffffff"));
            holder.answerTV.setBackgroundColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.answerTV.setTextColor(Color.parseColor("#a4a4a4"));
            holder.answerTV.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        // When taps are off, the listener is cleared, because a recycled row would otherwise keep
        // the listener from an earlier bind.
        if (dataList.get(0).isClick()) {
            holder.answerTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity instanceof LiveDetailActivity) {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.arg1 = position;
                        ((LiveDetailActivity) mActivity).handler.sendMessage(message);
                    }
                }
            });
        } else {
            holder.answerTV.setOnClickListener(null);
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView answerTV;

        public ViewHolder(View view) {
            answerTV = (TextView) view.findViewById(R.id.answer);
        }
    }
}
