/*
 * Turns a list of ReportData into rows of the item_report layout, each showing the item's content
 * text and a checkbox set from the item's selected flag. Tapping a checkbox does not touch the
 * data. When the host is a RewardDetailsActivity, the tap sends that activity's handler a message
 * carrying the row position, and the handler decides what to do with it.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.ReportData;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ReportData> dataList;
    private Activity mActivity;

    /**
     * Only the list reference is stored, not a copy, so later changes the caller makes to the list
     * appear once the adapter is refreshed.
     */
    public ReportAdapter(Activity activity, LayoutInflater inflater, List<ReportData> list) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // The row count is just the list size, so an empty list produces no rows.
        return dataList.size() == 0 ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view, and the holder is kept in the tag
        // so recycled rows skip the view lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views are set on every bind because a recycled row may still show another item's
        // text and check state.
        holder.mContent.setText(dataList.get(position).getContent());
        holder.mSelected.setChecked(dataList.get(position).isSelected());
        holder.mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other host activity, the click only toggles the checkbox on screen.
                if (mActivity instanceof RewardDetailsActivity) {
                    Message msg = Message.obtain();
                    // The what value identifies the message, and arg1 carries the row position for
                    // the handler to match against its own list.
                    msg.what = 10001;
                    msg.arg1 = position;
                    ((RewardDetailsActivity)mActivity).handler.sendMessage(msg);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        @FindViewById(id = R.id.content)
        private TextView mContent;
        @FindViewById(id = R.id.selected)
        private CheckBox mSelected;

        /**
         * The annotated fields are filled by InjectedView.init from their resource ids, so they
         * are usable only after this constructor runs.
         */
        public ViewHolder(View v) {
            InjectedView.init(this,v);
        }
    }
}
