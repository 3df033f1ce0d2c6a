/*
 * Binds video comments to list rows, showing the avatar, role marks, text and like count. The
 * constructor builds one image span, and getView puts it in front of every comment whose isFine
 * flag is "y". Tapping an avatar opens that user's home page. Tapping the like area hands message
 * 2, with the row position in arg1, to the host activity's handler, and the adapter leaves the
 * data unchanged. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.main.VODActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.entity.VideoData;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Stored as passed in, so changes the caller makes to the list show after
     * notifyDataSetChanged; getCount treats null as an empty list.
     */
    private List<VideoData.CommentListBean> dataList;

    private LayoutInflater mInflater;

    private Activity mActivity;

    /**
     * Built once per adapter and shared by every flagged row, so the bitmap is decoded only once.
     */
    private SpannableString spannableString;

    public CommentAdapter(Activity activity, LayoutInflater inflater, List<VideoData.CommentListBean> list) {
        mActivity = activity;
        mInflater = inflater;
        dataList = list;

        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                R.mipmap.fine);
        ImageSpan imgSpan = new ImageSpan(mActivity, bitmap);
        spannableString = new SpannableString("icon");
        // The span covers 0 to 4, the whole length of "icon", so all four letters are drawn as the
        // bitmap and none as text.
        spannableString.setSpan(imgSpan, 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        // The id is the position, so ids follow list order and change when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is none to recycle; the holder goes into the tag
        // so later binds skip the findViewById lookups.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getAvatarUrl());
        // Listeners are set again on every bind, because a recycled row would otherwise still open
        // the user from the position it showed before.
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getUserId());
            }
        });
        // INVISIBLE keeps the frame's space, so the avatar does not move between rows that have it
        // and rows that do not.
        holder.mHeadPortraitBg.setVisibility("pontil".equals(dataList.get(position).getUserRole()) ? View.VISIBLE : View.INVISIBLE);
        // An empty or "free" role removes the status icon from layout, and any other role shows
        // it; for example "pontil" shows both the frame and this icon.
        holder.statusIV.setVisibility(TextUtils.isEmpty(dataList.get(position).getUserRole()) || dataList.get(position).getUserRole().equals("free") ? View.GONE : View.VISIBLE);
        if (dataList.get(position).getIsFine().equals("y")) {
            // setText followed by append puts the icon first and a space before the text, so
            // content "ok" shows as the icon then " ok".
            holder.contentTV.setText(spannableString);
            holder.contentTV.append(" " + dataList.get(position).getContent());
        } else {
            holder.contentTV.setText(dataList.get(position).getContent());
        }
        holder.praiseIV.setImageResource(dataList.get(position).getIsLike().equals("y") ? R.mipmap.praise_t : R.mipmap.praise_f);
        holder.praiseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the lecture players (VodDetailActivity, VODActivity) receive praise taps.
                // Under any other host the tap does nothing.
                if (mActivity instanceof VodDetailActivity) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = position;
                    ((VodDetailActivity) mActivity).handler.sendMessage(message);
                } else if (mActivity instanceof VODActivity) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = position;
                    ((VODActivity) mActivity).handler.sendMessage(message);
                }
            }
        });
        holder.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));
        return convertView;
    }

    private class ViewHolder {

        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private ImageView statusIV;
        private TextView contentTV;
        private LinearLayout praiseLL;
        private ImageView praiseIV;
        private TextView praiseNumTV;

        public ViewHolder(View view) {
            headPortraitUSV = (UploadSingleView) view.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) view.findViewById(R.id.head_portrait_bg);
            statusIV = (ImageView) view.findViewById(R.id.status);
            contentTV = (TextView) view.findViewById(R.id.content);
            praiseLL = (LinearLayout) view.findViewById(R.id.praiseLayout);
            praiseIV = (ImageView) view.findViewById(R.id.praiseImg);
            praiseNumTV = (TextView) view.findViewById(R.id.praiseNum);
        }
    }
}
