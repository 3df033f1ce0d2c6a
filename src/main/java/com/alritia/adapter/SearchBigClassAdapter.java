/*
 * Adapts SearchData results into course cards from the item_main_big_class layout, showing cover,
 * author avatar and name, title, date and price. Tapping a card passes the item's access role to
 * DialogUtil.showNoPermissionDialog, and VodDetailActivity is opened with the item id only when
 * that call returns true. Tapping the avatar shows a toast and goes nowhere. Rows are recycled
 * through a ViewHolder kept in the view tag, and each bind resets both listeners and the price
 * tag's visibility.
 */
package com.alritia.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.entity.SearchData;
import com.alritia.utils.DialogUtil;

import java.util.List;

public class SearchBigClassAdapter extends BaseAdapter {
    /**
     * The activity serves both as the host passed to the permission dialog and as the context that
     * starts the detail screen.
     */
    private GeekActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, and a null list is reported as zero rows by getCount.
     */
    private List<SearchData> dataList;


    public SearchBigClassAdapter(GeekActivity mActivity, LayoutInflater mInflater, List<SearchData> dataList) {
        super();
        this.mActivity = mActivity;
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
        // A null convertView means a new row must be inflated; its holder is stored as the tag so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_main_big_class, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled card opens the item at its current position, not its
        // previous one.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by the dialog helper gates navigation: true opens the
                // detail screen, false leaves the user here.
                if (DialogUtil.newInstance().showNoPermissionDialog(mActivity,dataList.get(position).getAccessRole())){
                    VodDetailActivity.startActivity(mActivity,dataList.get(position).getId());
                }
            }
        });


        holder.photoUSV.setImageData(dataList.get(position).getPic());
        // The avatar is loaded with Window.toPx(50) passed alongside its URL, while the cover
        // above is loaded from the URL alone.
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getAvatarUrl());
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar tap only shows a toast message and does not navigate.
                PrintUtil.toastMakeText("去个人主页");
            }
        });
        holder.nicknameTV.setText(dataList.get(position).getUserName());
        holder.introTV.setText(dataList.get(position).getTitle());
        holder.dateTV.setText(dataList.get(position).getCreateTime());
        //课程的话：免费的不用显示tag
        if ("0".equals(dataList.get(position).getPrice())) {
            holder.priceTagTV.setVisibility(View.GONE);
            holder.priceTV.setText("免费");
        } else {
            // Both branches set the tag's visibility, because a recycled card that last showed a
            // free course would otherwise keep its tag hidden. For example, price "0" hides the
            // tag and shows a fixed label, while price "19.9" shows the tag and the text "19.9".
            // Writing "0".equals(...) with the constant first also keeps a null price from
            // throwing; it falls through to this branch.
            holder.priceTagTV.setVisibility(View.VISIBLE);
            holder.priceTV.setText(String.valueOf(dataList.get(position).getPrice()));
        }
        if (!TextUtils.isEmpty(dataList.get(position).getIsSubScribe())) {
            dataList.get(position).getIsSubScribe().equals("y");
        }
        return convertView;
    }

    /**
     * Caches the card's child views, found once when the card is inflated.
     */
    private class ViewHolder {
        private LinearLayout mainLL;//主界面
        private UploadSingleView photoUSV;//封面
        private UploadSingleView headPortraitUSV;//头像
        private TextView nicknameTV;//昵称
        private TextView introTV;//标题
        private TextView dateTV;//日期
        private TextView priceTagTV;//付费标签
        private TextView priceTV;//价格

        private ViewHolder(View v) {
            mainLL = (LinearLayout) v.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) v.findViewById(R.id.photo);
            headPortraitUSV = (UploadSingleView) v.findViewById(R.id.headPortrait);
            nicknameTV = (TextView) v.findViewById(R.id.nickname);
            introTV = (TextView) v.findViewById(R.id.intro);
            dateTV = (TextView) v.findViewById(R.id.date);
            priceTagTV = (TextView) v.findViewById(R.id.priceTag);
            priceTV = (TextView) v.findViewById(R.id.price);
        }
    }
}
