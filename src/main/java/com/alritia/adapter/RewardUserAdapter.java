/*
 * Shows a list of reward posts as rows in a single layout, each with the publisher's avatar, name,
 * counts, content and pictures. getView reuses or inflates a row, fills it from the post at that
 * position, and makes the whole row open that post's detail screen by its id. It is read-only and
 * holds the caller's list by reference.
 */
package com.alritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.RewardData;
import com.alritia.view.NineGridLayout;

import java.util.List;

public class RewardUserAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list, not copied. A null list gives zero rows.
     */
    private List<RewardData> dataList;

    public RewardUserAdapter(Context context, LayoutInflater inflater, List<RewardData> list) {
        this.mContext = context;
        this.mInflater = inflater;
        this.dataList = list;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_reward, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener captures the final position and looks up the post id when clicked. It is
        // replaced on every bind so recycled rows open the right post.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardDetailsActivity.startIntent(mContext, dataList.get(position).getId());
            }
        });

        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getPublisherAvatar());
        // The avatar background shows only for publisher role "pontil". INVISIBLE keeps its space.
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getPublisherRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

        //昵称
        holder.nicknameTV.setText(dataList.get(position).getPublisherName());
        //包子数
        holder.baoZiNumTV.setText(String.valueOf(dataList.get(position).getFee()));
        //新消息数
        holder.newMessageNumTV.setText(String.valueOf(dataList.get(position).getOperateNum()));
        //围观数
        holder.peepNumTV.setText(String.valueOf(dataList.get(position).getPeekNum()));

        //动态内容
        holder.contentTV.setText(dataList.get(position).getContent());
        // Null or empty pictures hide the grid with GONE. Visibility is set on both branches so
        // recycled rows do not show another post's grid.
        if (dataList.get(position).getPics() == null || dataList.get(position).getPics().size() == 0) {
            holder.photosNGL.setVisibility(View.GONE);
        } else {
            holder.photosNGL.setVisibility(View.VISIBLE);
            holder.photosNGL.setImagesData(dataList.get(position).getPicsThumbnail(), dataList.get(position).getPics(), true);
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the view tag. introTV is looked up here but getView does not
     * fill it.
     */
    private class ViewHolder {
        private LinearLayout mainLL;
        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private TextView nicknameTV;
        private TextView introTV;
        private TextView baoZiNumTV;
        private TextView newMessageNumTV;
        private TextView peepNumTV;
        private TextView contentTV;
        private NineGridLayout photosNGL;

        private ViewHolder(View convertView) {
            mainLL = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            headPortraitUSV = (UploadSingleView) convertView.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) convertView.findViewById(R.id.head_portrait_bg);
            nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
            introTV = (TextView) convertView.findViewById(R.id.intro);
            baoZiNumTV = (TextView) convertView.findViewById(R.id.baoZiNum);
            newMessageNumTV = (TextView) convertView.findViewById(R.id.newMessageNum);
            peepNumTV = (TextView) convertView.findViewById(R.id.peepNum);
            contentTV = (TextView) convertView.findViewById(R.id.content);
            photosNGL = (NineGridLayout) convertView.findViewById(R.id.photos);
        }
    }
}
