/*
 * Lists rewards the user took part in as item_collect_reward rows with the reward text, a line
 * naming a responder together with the answer count, and a line with the view count. Tapping a row
 * opens RewardDetailsActivity for that reward's id.
 */
package com.alritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritia.R;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.RewardData;

import java.util.List;

/**
 * 专栏我参与的悬赏Adapter
 */
public class CollectRewardAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RewardData> dataList;

    public CollectRewardAdapter(Context mContext, LayoutInflater mInflater, List<RewardData> dataList) {
        this.mContext = mContext;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and the click listener index the list without a
        // check.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder myView;
        // Inflate only for a fresh row; a recycled row reuses the holder in its tag, and all three
        // texts are rewritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_collect_reward, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on each bind so a recycled row opens the reward at its current
        // position.
        myView.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDetailsActivity.startIntent(mContext, dataList.get(position).getId());
            }
        });

        myView.introTV.setText(dataList.get(position).getContent());
        // Plain concatenation: operator name A with count 3 gives "A等 3 人已回答"; a null name would
        // appear as the text null.
        myView.answerNumberTV.setText(dataList.get(position).getOperatorName()+ "等 " + dataList.get(position).getOperateNum() + " 人已回答");
        // With a peek count of 5 this reads "共5人看过".
        myView.lookNumberTV.setText("共" + dataList.get(position).getPeekNum() + "人看过");

        return convertView;
    }

    /**
     * Child views of one item_collect_reward row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        private LinearLayout mainLL; //主内容
        private TextView introTV; //悬赏描述
        private TextView answerNumberTV; //回答人数
        private TextView lookNumberTV; //查看人数

        private ViewHolder(View view) {
            mainLL = (LinearLayout) view.findViewById(R.id.mainLayout);
            introTV = (TextView) view.findViewById(R.id.intro);
            answerNumberTV = (TextView) view.findViewById(R.id.answerNumber);
            lookNumberTV = (TextView) view.findViewById(R.id.lookNumber);
        }
    }
}
