/*
 * Lists activity entries from MyData.DynamicListBean items, with each row showing an action line,
 * creation time, title and content. getName builds the action line from the entry's source code by
 * adding a verb suffix to the name stored at construction, so the same name prefixes every row.
 */
package com.alritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritia.R;
import com.alritia.entity.MyData;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<MyData.DynamicListBean> dataList;
    private String name;

    /**
     * name is the fixed prefix that getName uses for every row; the list is kept by reference.
     */
    public TaskAdapter(Context context, LayoutInflater inflater, List<MyData.DynamicListBean> data, String name) {
        this.mContext = context;
        this.mInflater = inflater;
        this.dataList = data;
        this.name = name;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving no rows.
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
        // New rows are inflated and given a ViewHolder; recycled rows reuse the tagged one, so
        // every text below is set again for each position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The action line is derived from the source code, not read from a stored field; a null or
        // unlisted source gives an empty line.
        holder.nameTV.setText(getName(dataList.get(position).getSource()));
        holder.dateTV.setText(dataList.get(position).getCreateTime());
        holder.introTV.setText(dataList.get(position).getTitle());
        holder.contentTV.setText(dataList.get(position).getContent());
        return convertView;
    }

    /**
     * Several sources share one suffix: both reward codes get one verb, both comment codes
     * another, and the four like codes a third. For example, name X and source likeVideo gives the
     * same text as likeArticle. A null or unknown source returns the empty string set at the
     * start.
     */
    private String getName(String source) {
        String success = "";
        if (source != null) {
            switch (source) {
                case "rewardArticle":
                    success = name + "打赏了";
                    break;
                case "rewardVideo":
                    success = name + "打赏了";
                    break;
                case "commentArticle":
                    success = name + "评论了";
                    break;
                case "commentVideo":
                    success = name + "评论了";
                    break;
                case "likeArticle":
                    success = name + "点赞了";
                    break;
                case "likeCommentArticle":
                    success = name + "点赞了";
                    break;
                case "likeCommentVideo":
                    success = name + "点赞了";
                    break;
                case "likeVideo":
                    success = name + "点赞了";
                    break;
                case "publishTask":
                    success = name + "发榜了";
                    break;
                case "operateTask":
                    success = name + "揭榜了";
                    break;
                default:
                    break;
            }
        }
        return success;
    }

    /**
     * Caches the main layout and four text views, looked up once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout mainRL;
        private TextView nameTV, dateTV, introTV, contentTV;

        public ViewHolder(View v) {
            mainRL = (RelativeLayout) v.findViewById(R.id.mainLayout);
            nameTV = (TextView) v.findViewById(R.id.name);
            dateTV = (TextView) v.findViewById(R.id.date);
            introTV = (TextView) v.findViewById(R.id.intro);
            contentTV = (TextView) v.findViewById(R.id.content);
        }
    }
}
