/*
 * Adapts a list of replies to one reward post into ListView rows, using four row layouts that
 * depend on the viewer's role, whether the viewer may peek, and whether the row is the first one.
 * getItemViewType picks the layout and getView sends each row to the matching bind method. That
 * method reuses or inflates the row, fills it through a view holder, and attaches click listeners.
 * Post-wide values (current role, peek flag, peek price) are read from element 0 of the list, not
 * from the row being drawn. Clicks either open the operator's home page or post a Message whose
 * arg1 holds the row id to the activity's handler.
 */
package com.alritia.adapter;

import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.UserCache;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.RewardData;
import com.alritia.view.NineGridLayout;
import com.alritia.view.SmallNineGridLayout;

import java.util.List;

public class RewardDetailsAdapter extends BaseAdapter {

    /**
     * Row layout ids returned by getItemViewType. They run from 0 to TYPE_COUNT - 1, which is the
     * range BaseAdapter requires so that ListView recycles a row only into a row of the same
     * layout.
     */
    private static final int BEST_PEEK = 0;
    private static final int MORE_PEEK = 1;
    private static final int BEST_NO_PEEK = 2;
    private static final int MORE_NO_PEEK = 3;
    /**
     * Must equal the number of distinct view type constants above. A smaller value would let
     * getItemViewType return an id out of range.
     */
    private static final int TYPE_COUNT = 4;

    private RewardDetailsActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * The caller's list, kept by reference. Changes the caller makes to it appear after the
     * adapter is notified of a data change.
     */
    private List<RewardData.OperateListBean> dataList;

    public RewardDetailsAdapter(RewardDetailsActivity activity, LayoutInflater inflater, List<RewardData.OperateListBean> list) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so ListView never asks this adapter for items or views.
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Not bounds-checked. Callers pass only positions below getCount().
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Element 0's role applies to the whole list. ListView calls this only for positions below
        // getCount(), so the list is non-empty here. A publisher always sees full (peek) rows,
        // with position 0 as the top row.
        if (dataList.get(0).getDataCurrentRole().equals("publisher")) {
            if (position == 0) {
                return BEST_PEEK;
            } else {
                return MORE_PEEK;
            }
        } else {
            // A non-publisher sees full rows when the post-wide peek flag is "y", or when the user
            // in UserCache wrote this row (ids compared with ==). Example: peek flag "n", user id
            // 7. A row whose operator id is 7 at position 3 gives MORE_PEEK. A row at position 0
            // written by user 5 gives BEST_NO_PEEK.
            if (dataList.get(0).getDataIsPeek().equals("y") || UserCache.getUser().getId() == dataList.get(position).getOperatorId()) {
                if (position == 0) {
                    return BEST_PEEK;
                } else {
                    return MORE_PEEK;
                }
            } else {
                if (position == 0) {
                    return BEST_NO_PEEK;
                } else {
                    return MORE_NO_PEEK;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType returns only the four constants handled here, so no default branch is
        // reached.
        switch (getItemViewType(position)) {
            case BEST_PEEK:
                convertView = getBestPeekView(position, convertView, parent);
                break;
            case MORE_PEEK:
                convertView = getMorePeekView(position, convertView, parent);
                break;
            case BEST_NO_PEEK:
                convertView = getBestNoPeekView(position, convertView, parent);
                break;
            case MORE_NO_PEEK:
                convertView = getMoreNoPeekView(position, convertView, parent);
                break;
        }

        return convertView;
    }

    private View getBestPeekView(final int position, View convertView, ViewGroup parent) {
        BestPeekViewHolder holder;
        // A recycled view comes only from a row of the same type, so its tag is already a
        // BestPeekViewHolder and the cast holds. A new view stores its holder in the tag for later
        // reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward_details_best_peek, parent, false);
            holder = new BestPeekViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BestPeekViewHolder) convertView.getTag();
        }

        //头像
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
        // The listener captures the final position and reads the list at click time. It opens the
        // home page of that row's operator with the operator id.
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
            }
        });
        // The avatar background shows only for operator role "pontil". INVISIBLE keeps its space,
        // so avatar alignment does not change between rows.
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

        //昵称
        holder.nicknameTV.setText(dataList.get(position).getOperatorName());

        //支持数
        holder.supportNumTV.setText(dataList.get(position).getSupportNum() + " 人支持Ta");

        //内容
        holder.contentTV.setText(dataList.get(position).getContent());

        //图片
        if (dataList.get(position).getOperatePics() == null || dataList.get(position).getOperatePics().size() == 0) {
            // A null or empty picture list hides the grid with GONE, which removes its space.
            // Visibility is set on both branches because a recycled row may hold the state of
            // another reply.
            holder.photosNGL.setVisibility(View.GONE);
        } else {
            holder.photosNGL.setVisibility(View.VISIBLE);
            // Passes the thumbnail list and the full picture list together, plus a true flag. The
            // grid is given both lists for the same row.
            holder.photosNGL.setImagesData(dataList.get(position).getOperatePicsThumbnail(), dataList.get(position).getOperatePics(), true);
        }

        //是否为最佳答案
        if (dataList.get(position).getIsBestAnswer().equals("y")) {
            // The label depends on whether this row's isBestAnswer flag is "y".
            holder.rewardStatusTV.setText("榜首");
        } else {
            holder.rewardStatusTV.setText("揭榜人");
        }

        //是否是发布者自己
        if (dataList.get(0).getDataCurrentRole().equals("publisher")) {
            // The publisher branch hides the support button and shows the date and best-answer
            // layout. Both visibilities are set every time because the non-publisher branch
            // reverses them on recycled views.
            holder.isSupportTV.setVisibility(View.GONE);
            holder.dateRL.setVisibility(View.VISIBLE);
            //是否为最佳答案
            if (dataList.get(position).getIsBestAnswer().equals("y")) {//是最佳答案
                // For a row already marked best, the layout sends code 12. Otherwise it sends code
                // 11. In both cases the listener is replaced, so a recycled view never keeps the
                // old action.
                holder.isBestAnswerTV.setText("取消榜首");
                holder.isBestAnswerRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message.obtain takes a message from the system pool. The activity's
                        // handler receives what and arg1, the reply id, and handles the request on
                        // the handler's thread.
                        Message msg = Message.obtain();
                        msg.what = 12;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            } else {//不是最佳答案
                holder.isBestAnswerTV.setText("设为榜首");
                holder.isBestAnswerRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            }
        } else {
            // The non-publisher branch sets the reverse visibilities of the publisher branch. Its
            // button action depends on whether this viewer already supports the row.
            holder.dateRL.setVisibility(View.GONE);
            holder.isSupportTV.setVisibility(View.VISIBLE);
            //是否支持了当前回复
            if (dataList.get(position).getIsSupport().equals("y")) {//已经支持
                // An isSupport of "y" shows red text and sends code 14. Any other value shows a
                // lighter color and sends code 13, as in the branch below.
                holder.isSupportTV.setText("取消最佳答案");
                holder.isSupportTV.setTextColor(Color.parseColor("#fa5d5d"));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 14;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            } else {//还未支持
                holder.isSupportTV.setText("选择Ta为最佳答案");
                holder.isSupportTV.setTextColor(Color.parseColor("#fdc8c8"));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 13;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Caches the child views of the best-peek layout so each bind skips findViewById. It is stored
     * as the row view's tag.
     */
    private class BestPeekViewHolder {
        private TextView rewardStatusTV;
        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private ImageView userStatusIV;
        private TextView nicknameTV;
        private TextView isSupportTV;
        private TextView supportNumTV;
        private TextView contentTV;
        private NineGridLayout photosNGL;
        private RelativeLayout dateRL;
        private TextView dateTV;
        private RelativeLayout isBestAnswerRL;
        private TextView isBestAnswerTV;

        /**
         * Looks up each child by id once, when the row is inflated.
         */
        private BestPeekViewHolder(View convertView) {
            rewardStatusTV = (TextView) convertView.findViewById(R.id.rewardStatus);
            headPortraitUSV = (UploadSingleView) convertView.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) convertView.findViewById(R.id.head_portrait_bg);
            userStatusIV = (ImageView) convertView.findViewById(R.id.userStatus);
            nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
            isSupportTV = (TextView) convertView.findViewById(R.id.isSupport);
            supportNumTV = (TextView) convertView.findViewById(R.id.supportNum);
            contentTV = (TextView) convertView.findViewById(R.id.content);
            photosNGL = (NineGridLayout) convertView.findViewById(R.id.photos);
            dateRL = (RelativeLayout) convertView.findViewById(R.id.dateLayout);
            dateTV = (TextView) convertView.findViewById(R.id.date);
            isBestAnswerRL = (RelativeLayout) convertView.findViewById(R.id.isBestAnswerLayout);
            isBestAnswerTV = (TextView) convertView.findViewById(R.id.isBestAnswer);
        }
    }

    /**
     * Binds rows after the first in a full view: the operator, the content, a smaller picture
     * grid, and one action button. There is no date or best-answer layout here.
     */
    private View getMorePeekView(final int position, View convertView, ViewGroup parent) {
        MorePeekViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward_details_more_peek, parent, false);
            holder = new MorePeekViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MorePeekViewHolder) convertView.getTag();
        }

        //身份标签
        if (position == 1) {//榜首之后的第一条
            // Only position 1, the first row after the top row, shows the header label. Other rows
            // hide it with GONE. Both cases are set because recycled views may come from position
            // 1.
            holder.rewardStatusTV.setVisibility(View.VISIBLE);
        } else {
            holder.rewardStatusTV.setVisibility(View.GONE);
        }

        //头像
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
            }
        });
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

        //昵称
        holder.nicknameTV.setText(dataList.get(position).getOperatorName());
        //支持数
        holder.supportNumTV.setText(dataList.get(position).getSupportNum() + " 人支持Ta");
        //内容
        holder.contentTV.setText(dataList.get(position).getContent());
        //图片
        if (dataList.get(position).getOperatePics() == null || dataList.get(position).getOperatePics().size() == 0) {
            // Same empty-list rule as the top row, but this uses the smaller grid type.
            holder.photosSNGL.setVisibility(View.GONE);
        } else {
            holder.photosSNGL.setVisibility(View.VISIBLE);
            holder.photosSNGL.setImagesData(dataList.get(position).getOperatePicsThumbnail(), dataList.get(position).getOperatePics(), true);
        }

        //是否是发布者自己
        if (dataList.get(0).getDataCurrentRole().equals("publisher")) {
            //是否支持了当前回复
            if (dataList.get(position).getIsSupport().equals("y")) {//已经支持
                // In the publisher branch, the choice of code 12 or 11 is based on this row's
                // isSupport flag. Text colors come from app color resources.
                holder.isSupportTV.setText("取消榜首");
                holder.isSupportTV.setTextColor(mActivity.getResources().getColor(R.color.login));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 12;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            } else {//还未支持
                holder.isSupportTV.setText("选择Ta为榜首");
                holder.isSupportTV.setTextColor(mActivity.getResources().getColor(R.color.pink));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            }
        } else {
            //是否支持了当前回复
            if (dataList.get(position).getIsSupport().equals("y")) {//已经支持
                // The non-publisher codes, 14 and 13, match those of the top row's non-publisher
                // branch.
                holder.isSupportTV.setText("取消最佳答案");
                holder.isSupportTV.setTextColor(mActivity.getResources().getColor(R.color.login));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 14;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            } else {//还未支持
                holder.isSupportTV.setText("选择Ta为最佳答案");
                holder.isSupportTV.setTextColor(mActivity.getResources().getColor(R.color.pink));
                holder.isSupportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        msg.what = 13;
                        msg.arg1 = dataList.get(position).getId();
                        mActivity.handler.sendMessage(msg);
                    }
                });
            }
        }


        return convertView;
    }

    /**
     * Holder for the more-peek layout. Its photos id maps to a SmallNineGridLayout, not a
     * NineGridLayout.
     */
    private class MorePeekViewHolder {
        private TextView rewardStatusTV;
        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private ImageView userStatusIV;
        private TextView nicknameTV;
        private TextView contentTV;
        private SmallNineGridLayout photosSNGL;
        private TextView isSupportTV;
        private TextView supportNumTV;

        private MorePeekViewHolder(View convertView) {
            rewardStatusTV = (TextView) convertView.findViewById(R.id.rewardStatus);
            headPortraitUSV = (UploadSingleView) convertView.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) convertView.findViewById(R.id.head_portrait_bg);
            userStatusIV = (ImageView) convertView.findViewById(R.id.userStatus);
            nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
            contentTV = (TextView) convertView.findViewById(R.id.content);
            photosSNGL = (SmallNineGridLayout) convertView.findViewById(R.id.photos);
            isSupportTV = (TextView) convertView.findViewById(R.id.isSupport);
            supportNumTV = (TextView) convertView.findViewById(R.id.supportNum);
        }
    }

    /**
     * Binds the top row for a viewer who may not peek. It shows only the operator, the label and
     * the support count. The content and pictures are replaced by a peek button.
     */
    private View getBestNoPeekView(final int position, View convertView, ViewGroup parent) {
        BestNoPeekViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward_details_best_no_peek, parent, false);
            holder = new BestNoPeekViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BestNoPeekViewHolder) convertView.getTag();
        }

        //头像
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
            }
        });
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

        //是否为最佳答案
        if (dataList.get(position).getIsBestAnswer().equals("y")) {
            // The label uses the same isBestAnswer rule as the full top row.
            holder.rewardStatusTV.setText("榜首");
        } else {
            holder.rewardStatusTV.setText("揭榜人");
        }

        //昵称
        holder.nicknameTV.setText(dataList.get(position).getOperatorName());

        //支持数
        holder.supportNumTV.setText(dataList.get(position).getSupportNum() + " 人支持Ta");

        //看一看
        holder.peekTV.setText(dataList.get(0).getDataBaoZi() + "个包子偷偷看");
        // The price shown beside this button comes from element 0, a post-wide value. A click
        // sends code 2 with this row's id. Both no-peek layouts send the same code.
        holder.peekTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = dataList.get(position).getId();
                mActivity.handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Holder for the no-peek top row. There are no content or photo views, which matches what
     * getBestNoPeekView fills.
     */
    private class BestNoPeekViewHolder {
        private TextView rewardStatusTV;
        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private ImageView userStatusIV;
        private TextView nicknameTV;
        private TextView supportNumTV;
        private TextView peekTV;

        private BestNoPeekViewHolder(View convertView) {
            rewardStatusTV = (TextView) convertView.findViewById(R.id.rewardStatus);
            headPortraitUSV = (UploadSingleView) convertView.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) convertView.findViewById(R.id.head_portrait_bg);
            userStatusIV = (ImageView) convertView.findViewById(R.id.userStatus);
            nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
            supportNumTV = (TextView) convertView.findViewById(R.id.supportNum);
            peekTV = (TextView) convertView.findViewById(R.id.peek);
        }
    }

    /**
     * Binds later rows for a viewer who may not peek. It uses the same fields as the no-peek top
     * row, plus the position-1 header rule.
     */
    private View getMoreNoPeekView(final int position, View convertView, ViewGroup parent) {
        MoreNoPeekViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward_details_more_no_peek, parent, false);
            holder = new MoreNoPeekViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoreNoPeekViewHolder) convertView.getTag();
        }

        // The header shows only on position 1 and is reset on every bind for recycled views.
        if (position == 1) {//榜首之后的第一条
            holder.rewardStatusTV.setVisibility(View.VISIBLE);
        } else {
            holder.rewardStatusTV.setVisibility(View.GONE);
        }

        //头像
        holder.headPortraitUSV.setImageData(Window.toPx(50), dataList.get(position).getOperatorAvatar());
        holder.headPortraitUSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonHomePageActivity.startIntent(mActivity, dataList.get(position).getOperatorId());
            }
        });
        holder.mHeadPortraitBg.setVisibility(dataList.get(position).getOperatorRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);

        //昵称
        holder.nicknameTV.setText(dataList.get(position).getOperatorName());

        //支持数
        holder.supportNumTV.setText(dataList.get(position).getSupportNum() + " 人支持Ta");

        //看一看
        holder.peekTV.setText("偷看需要" + dataList.get(0).getDataBaoZi() + "个包子");
        // Sends code 2 with the row id, the same as the top no-peek row. Only the button text
        // format differs.
        holder.peekTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = dataList.get(position).getId();
                mActivity.handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Holder for the no-peek later rows. It has the same fields as BestNoPeekViewHolder but binds
     * to a different layout.
     */
    private class MoreNoPeekViewHolder {
        private TextView rewardStatusTV;
        private UploadSingleView headPortraitUSV;
        private ImageView mHeadPortraitBg;
        private ImageView userStatusIV;
        private TextView nicknameTV;
        private TextView supportNumTV;
        private TextView peekTV;

        private MoreNoPeekViewHolder(View convertView) {
            rewardStatusTV = (TextView) convertView.findViewById(R.id.rewardStatus);
            headPortraitUSV = (UploadSingleView) convertView.findViewById(R.id.headPortrait);
            mHeadPortraitBg = (ImageView) convertView.findViewById(R.id.head_portrait_bg);
            userStatusIV = (ImageView) convertView.findViewById(R.id.userStatus);
            nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
            supportNumTV = (TextView) convertView.findViewById(R.id.supportNum);
            peekTV = (TextView) convertView.findViewById(R.id.peek);
        }
    }
}
