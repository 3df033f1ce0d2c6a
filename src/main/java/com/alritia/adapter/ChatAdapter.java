/*
 * Shows chat messages from a list of RongContent as single coloured text rows. Each row reads as
 * speaker, full-width colon, content, where an entry with id "1" uses the fixed speaker 我 and any
 * other uses its name. The speaker part and the rest then get separate foreground colour spans
 * before the text is set.
 */
package com.alritia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritia.R;
import com.alritia.rong.RongContent;

import java.util.List;

/**
 * 聊天Adapter
 */
public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RongContent> dataList;

    public ChatAdapter(Context mContext, LayoutInflater mInflater, List<RongContent> dataList) {
        this.mContext = mContext;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem has no such check.
        if (dataList != null) {
            return dataList.size();
        }else {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder myView;
        // Inflate only for a fresh row and keep the holder in the tag; recycled rows reuse it and
        // get their text replaced below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chat, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        String content;
        // An id of exactly "1" marks the message as the user's own; equals is called on getId, so
        // a null id would throw here.
        if (dataList.get(position).getId().equals("1")) {
            content = "我：" + dataList.get(position).getContent();
        }else {
            content = dataList.get(position).getName() + "：" + dataList.get(position).getContent();
        }

        // The builder and spans are made fresh on each bind, so a recycled row never keeps colours
        // from its previous text.
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.login));
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.defaultHintText));
        ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#666666"));

        if (dataList.get(position).getId().equals("1")) {
            // Own messages colour only index 0 to 1, the single character 我, with the login
            // colour; from index 1 on, the colon included, the text uses the grey span.
            style.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(graySpan, 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            // For others the name length is the split point: with name "Li" and content "hi" the
            // text is "Li：hi", the name colour covers 0 to 2 and grey covers 2 to 5, so the colon
            // falls in the grey part.
            style.setSpan(blackSpan, 0, dataList.get(position).getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(graySpan, dataList.get(position).getName().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        myView.contentTV.setText(style);

        return convertView;
    }

    private class ViewHolder {
        private TextView contentTV;

        public ViewHolder(View view) {
            contentTV = (TextView) view.findViewById(R.id.content);
        }
    }
}
