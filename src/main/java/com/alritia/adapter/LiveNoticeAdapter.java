/*
 * Binds the messages under a live notice to list rows and forwards every action to the host's
 * handler instead of acting on it. Each message carries the row position in arg1: what 2 for
 * delete, what 3 for like, and what 4 for a tap on the whole row. Messages are sent only when the
 * host is a LiveNoticeActivity, so under any other host these taps do nothing. A row shows either
 * a plain message or a reply with a grey prefix, depending on replyUserId.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.cache.UserCache;
import com.alritia.control.main.LiveNoticeActivity;
import com.alritia.entity.NoticeData;

import java.util.List;

public class LiveNoticeAdapter extends BaseAdapter {

    /**
     * Stored as passed in; getCount treats null as an empty list.
     */
    private List<NoticeData.MessageListBean> dataList;

    private LayoutInflater mInflater;

    private Activity mActivity;

    public LiveNoticeAdapter(Activity activity, LayoutInflater inflater, List<NoticeData.MessageListBean> list) {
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
            convertView = mInflater.inflate(R.layout.item_live_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GeekBitmap.display(holder.mHeadPortrait, Window.toPx(50), dataList.get(position).getAvatarUrl());
        holder.mName.setText(dataList.get(position).getUserName());
        holder.mDate.setText(dataList.get(position).getCreateTime());
        // The delete control appears only on rows whose author id equals the logged-in user's id;
        // elsewhere GONE removes it from the row layout.
        holder.mDelete.setVisibility(UserCache.getUser().getId() == dataList.get(position).getUserId() ? View.VISIBLE : View.GONE);
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof LiveNoticeActivity) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = position;
                    ((LiveNoticeActivity) mActivity).handler.sendMessage(message);
                }
            }
        });
        // The like icon is chosen from isLike "y" on every bind, so a recycled row never keeps the
        // previous item's state.
        holder.mPraiseImg.setImageResource(dataList.get(position).getIsLike().equals("y") ? R.mipmap.praise_t : R.mipmap.praise_f);
        holder.mPraiseNum.setText(String.valueOf(dataList.get(position).getLikes()));
        holder.mPraiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof LiveNoticeActivity) {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.arg1 = position;
                    // Like also sends the item id in arg2; delete and the row tap send only the
                    // position.
                    message.arg2 = dataList.get(position).getId();
                    ((LiveNoticeActivity) mActivity).handler.sendMessage(message);
                }
            }
        });
        // A replyUserId of 0 means there is no reply target, so the text goes to mContent and
        // mMessage is hidden. Both views are toggled every time because a recycled row may have
        // shown the other one.
        if (dataList.get(position).getReplyUserId() == 0) {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mMessage.setVisibility(View.GONE);
            holder.mContent.setText(dataList.get(position).getMessage());
        } else {
            holder.mContent.setVisibility(View.GONE);
            holder.mMessage.setVisibility(View.VISIBLE);
            SpannableStringBuilder style = new SpannableStringBuilder("回复 " + dataList.get(position).getReplyUserName() + ": " + dataList.get(position).getMessage());
            // The grey span covers only the prefix, the reply name and the colon. For a reply name
            // "ab", "回复 ab: " is 7 characters, so characters 0 to 7 turn grey and the message
            // after them keeps the view's colour.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, ("回复 " + dataList.get(position).getReplyUserName() + ": ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mMessage.setText(style);
        }
        holder.mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof LiveNoticeActivity) {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = position;
                    ((LiveNoticeActivity) mActivity).handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {

        @FindViewById(id = R.id.main_layout)
        private LinearLayout mMainLayout;
        @FindViewById(id = R.id.head_portrait)
        private ImageView mHeadPortrait;
        @FindViewById(id = R.id.name)
        private TextView mName;
        @FindViewById(id = R.id.date)
        private TextView mDate;
        @FindViewById(id = R.id.delete)
        private TextView mDelete;
        @FindViewById(id = R.id.content)
        private TextView mContent;
        @FindViewById(id = R.id.message)
        private TextView mMessage;
        @FindViewById(id = R.id.praise_img)
        private ImageView mPraiseImg;
        @FindViewById(id = R.id.praise_num)
        private TextView mPraiseNum;
        @FindViewById(id = R.id.praise_layout)
        private LinearLayout mPraiseLayout;

        private ViewHolder(View convertView) {
            InjectedView.init(this, convertView);
        }
    }
}
