/*
 * Binds a list of RewardData into item_main_reward rows, each showing a reward post's publisher,
 * status, counts, text and pictures, with an optional reply area below. The reply area has two
 * sections that exclude each other. peekRl shows the full reply when the item's isPeek is "y" or
 * when the current user is the operator. noPeekRL shows a teaser with a peep button otherwise, and
 * both are hidden when operateNum is not positive. Taps open the reward details, a user's home
 * page, or, for the peep button, send the row position to the hosting MainActivity or
 * RewardActivity handler. The list is read through the stored reference and never modified here.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.cache.UserCache;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.reward.RewardActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.RewardData;
import com.alritia.view.NineGridLayout;

import java.util.List;

public class RewardAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RewardData> dataList;
    private Activity mActivity;

    /**
     * Only the list reference is kept, so the rows follow whatever the caller later puts in that
     * list.
     */
    public RewardAdapter(Activity activity, LayoutInflater inflater,
                         List<RewardData> mData) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = mData;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the child lookups happen only for new rows, and recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_reward, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 主菜单点击进入详情
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the list when the click happens, not when the row is
                // bound, so the id belongs to whatever item sits at this position at click time.
                RewardDetailsActivity.startIntentResult(mActivity, dataList.get(position).getId());
            }
        });

        // 发布他的头像
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getPublisherAvatar());
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publisher's id is passed, as opposed to the operator's id used by the reply
                // avatars below.
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getPublisherId());
            }
        });
        // 是否认证皇头像
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getPublisherRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
        // 昵称
        holder.nicknameTV.setText(dataList.get(position).getPublisherName());
        // 状态剩余时间
        if (dataList.get(position).getState().equals("end")) {
            // Only the state "end" replaces the countdown with fixed text, and every other state
            // shows the countdown string as given.
            holder.introTV.setText("悬赏结束");
        } else {
            holder.introTV.setText(dataList.get(position).getCountdown());
        }
        // 包子个数
        holder.baoZiNumTV.setText(String.valueOf(dataList.get(position).getFee()));
        // 新消息
        holder.newMessageNumTV.setText(String.valueOf(dataList.get(position).getOperateNum()));
        // 偷看数
        holder.peepNumTV.setText(String.valueOf(dataList.get(position).getPeekNum()));
        // 悬赏内容
        holder.contentTV.setText(dataList.get(position).getContent());

        // 图片
        if (dataList.get(position).getPics() == null || dataList.get(position).getPics().size() == 0) {
            // GONE takes the grid out of the layout. Visibility is set on both branches because a
            // recycled row may have been hidden or shown for another item.
            holder.photosNGL.setVisibility(View.GONE);
        } else {
            holder.photosNGL.setVisibility(View.VISIBLE);
            // Thumbnails and full pictures are passed as separate lists for the same set of
            // images.
            holder.photosNGL.setImagesData(dataList.get(position).getPicsThumbnail(), dataList.get(position).getPics(), true);
        }

        // 是否已经回复并且有没看过
        if (dataList.get(position).getOperateNum() > 0) {
            // 查看过后，是我发表的评论也可以查看
            if (dataList.get(position).getIsPeek().equals("y") || UserCache.getUser().getId() == dataList.get(position).getOperatorId()) {
                // Both sections get their visibility set on every bind so a recycled row cannot
                // show both. For example, with operateNum 3, isPeek "n" and the current user's id
                // equal to operatorId, the full reply is shown.
                holder.peekRl.setVisibility(View.VISIBLE);
                holder.noPeekRL.setVisibility(View.GONE);

                // 回复人头像
                holder.peekAnswerUserHeadPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
                holder.peekAnswerUserHeadPortraitUSV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This opens the replier's page, using the operator id read at click time.
                        PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
                    }
                });

                // 已回复是否认证皇头像
                holder.mPeekAnswerUserHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

                // 回复人昵称
                holder.peekAnswerUserNicknameTV.setText(dataList.get(position).getOperatorName());

                // 回复人简介
                holder.peekAnswerUserIntroTV.setText(dataList.get(position).getOperatorIntroduction());

                // 回复内容
                holder.peekAnswerUserContentTV.setText(dataList.get(position).getOperateContent());

                // 支持数
                holder.peekSupportNumTV.setText(dataList.get(position).getSupportNum() + "人支持Ta");

                // 评论图片
                if (dataList.get(position).getOperatePics() == null || dataList.get(position).getOperatePics().size() == 0) {
                    // Reply pictures follow the same rule as the post pictures: a null or empty
                    // list hides the grid.
                    holder.peekAnswerUserPhotosNGL.setVisibility(View.GONE);
                } else {
                    holder.peekAnswerUserPhotosNGL.setVisibility(View.VISIBLE);
                    holder.peekAnswerUserPhotosNGL.setImagesData(dataList.get(position).getOperatePicsThumbnail(), dataList.get(position).getOperatePics(), true);
                }
            } else { // 未查看，包子偷看
                // The teaser fills the avatar, badge, name, intro and support count, but not the
                // reply text or pictures, which stay unset in this state.
                holder.peekRl.setVisibility(View.GONE);
                holder.noPeekRL.setVisibility(View.VISIBLE);

                // 回复人头像
                holder.noPeekAnswerUserHeadPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
                holder.noPeekAnswerUserHeadPortraitUSV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
                    }
                });

                // 是否认证皇头像
                holder.mNoPeekAnswerUserHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

                // 偷看
                holder.peepTV.setText(dataList.get(position).getBaozi() + "个包子偷偷看");
                // The button label uses getBaozi, which is a different value from the fee shown in
                // baoZiNumTV.
                holder.peepTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only these two host types react, and with any other host the tap does
                        // nothing.
                        if (mActivity instanceof MainActivity) {
                            Message msg = Message.obtain();
                            // Each host gets its own what value, 4 for MainActivity and 2 for
                            // RewardActivity, while arg1 holds the adapter position in both cases,
                            // so the handler must read it against the list it passed in.
                            msg.what = 4;
                            msg.arg1 = position;
                            ((MainActivity) mActivity).handler.sendMessage(msg);
                        } else if (mActivity instanceof RewardActivity) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.arg1 = position;
                            ((RewardActivity) mActivity).handler.sendMessage(msg);
                        }
                    }
                });

                // 回复人昵称
                holder.noPeekAnswerUserNicknameTV.setText(dataList.get(position).getOperatorName());

                // 回复人简介
                holder.noPeekAnswerUserIntroTV.setText(dataList.get(position).getOperatorIntroduction());

                // 支持数
                holder.noPeekSupportNumTV.setText(dataList.get(position).getSupportNum() + "人支持Ta");
            }
        } else {
            // When operateNum is zero or negative, both reply sections are hidden so a recycled
            // row does not show a stale reply.
            holder.peekRl.setVisibility(View.GONE);
            holder.noPeekRL.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds each child view found once per inflated row, grouped into the post area, the
     * full-reply section and the teaser section.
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

        /**
         * This container is shown or hidden as a whole, and its children are filled only on binds
         * where it is visible.
         */
        private RelativeLayout peekRl;

        private UploadSingleView peekAnswerUserHeadPortraitUSV;
        private ImageView mPeekAnswerUserHeadPortraitBg;
        private TextView peekAnswerUserNicknameTV;
        private TextView peekAnswerUserIntroTV;
        private TextView peekAnswerUserContentTV;
        private TextView peekSupportNumTV;
        private NineGridLayout peekAnswerUserPhotosNGL;

        /**
         * Container for the teaser section, toggled against peekRl.
         */
        private RelativeLayout noPeekRL;

        private UploadSingleView noPeekAnswerUserHeadPortraitUSV;
        private ImageView mNoPeekAnswerUserHeadPortraitBg;
        private TextView peepTV;
        private TextView noPeekAnswerUserNicknameTV;
        private TextView noPeekAnswerUserIntroTV;
        private TextView noPeekSupportNumTV;

        /**
         * Each cast must match the view type in item_main_reward, or building the holder throws a
         * ClassCastException.
         */
        private ViewHolder(View view) {
            this.mainLL = (LinearLayout) view.findViewById(R.id.mainLayout);
            this.headPortraitUSV = (UploadSingleView) view.findViewById(R.id.headPortrait);
            this.mHeadPortraitBg = (ImageView) view.findViewById(R.id.head_portrait_bg);
            this.nicknameTV = (TextView) view.findViewById(R.id.nickname);
            this.introTV = (TextView) view.findViewById(R.id.intro);
            this.baoZiNumTV = (TextView) view.findViewById(R.id.baoZiNum);
            this.newMessageNumTV = (TextView) view.findViewById(R.id.newMessageNum);
            this.peepNumTV = (TextView) view.findViewById(R.id.peepNum);
            this.contentTV = (TextView) view.findViewById(R.id.content);
            this.photosNGL = (NineGridLayout) view.findViewById(R.id.photos);

            this.peekRl = (RelativeLayout) view.findViewById(R.id.peekLayout);

            this.peekAnswerUserHeadPortraitUSV = (UploadSingleView) view.findViewById(R.id.peekAnswerUserHeadPortrait);
            this.mPeekAnswerUserHeadPortraitBg = (ImageView) view.findViewById(R.id.peek_answer_user_head_portrait_bg);
            this.peekAnswerUserNicknameTV = (TextView) view.findViewById(R.id.peekAnswerUserNickname);
            this.peekAnswerUserIntroTV = (TextView) view.findViewById(R.id.peekAnswerUserIntro);
            this.peekAnswerUserContentTV = (TextView) view.findViewById(R.id.peekAnswerUserContent);
            this.peekSupportNumTV = (TextView) view.findViewById(R.id.peekSupportNum);
            this.peekAnswerUserPhotosNGL = (NineGridLayout) view.findViewById(R.id.peekAnswerUserPhotos);

            this.noPeekRL = (RelativeLayout) view.findViewById(R.id.noPeekLayout);

            this.noPeekAnswerUserHeadPortraitUSV = (UploadSingleView) view.findViewById(R.id.noPeekAnswerUserHeadPortrait);
            this.mNoPeekAnswerUserHeadPortraitBg = (ImageView) view.findViewById(R.id.no_peek_answer_user_head_portrait_bg);
            this.peepTV = (TextView) view.findViewById(R.id.peep);
            this.noPeekAnswerUserNicknameTV = (TextView) view.findViewById(R.id.noPeekAnswerUserNickname);
            this.noPeekAnswerUserIntroTV = (TextView) view.findViewById(R.id.noPeekAnswerUserIntro);
            this.noPeekSupportNumTV = (TextView) view.findViewById(R.id.noPeekSupportNum);
        }
    }
}
