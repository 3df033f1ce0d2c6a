/*
 * Renders one list row per search result group, where each SearchData item's type string decides
 * the row's label, count text and click targets. Task items show a reward panel with answer and
 * listen counts. The other handled types show a thumbnail and title panel; because rows are
 * recycled, each path sets both panels' visibility. The count text and the see-all area both open
 * the per-type search screen with the stored query and hot-word id. Article and tool taps go as
 * handler messages to a SearchResultActivity host, and clickClockIn and clickUtil open the
 * matching detail pages by position.
 */
package com.alritia.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.main.AudioListActivity;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.control.main.SearchAudioActivity;
import com.alritia.control.main.SearchBigClassActivity;
import com.alritia.control.main.SearchClockInActivity;
import com.alritia.control.main.SearchConsultReportActivity;
import com.alritia.control.main.SearchResultActivity;
import com.alritia.control.main.SearchRewardActivity;
import com.alritia.control.main.SearchUtilActivity;
import com.alritia.control.main.UtilDetailActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.entity.SearchData;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private GeekActivity mActivity;
    private List<SearchData> dataList;
    /**
     * Query text and hot-word id are never changed here; they are only forwarded to each per-type
     * search screen opened from a row's see-all area or count text.
     */
    private String searchStr;
    private String hotWordsId;

    /**
     * The list is stored by reference, so later changes to it appear after notifyDataSetChanged; a
     * null list is allowed and yields no rows through getCount.
     */
    public SearchResultAdapter(GeekActivity activity, LayoutInflater inflater, List<SearchData> data, String searchStr, String hotWordsId) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = data;
        this.searchStr = searchStr;
        this.hotWordsId = hotWordsId;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
        // The row position doubles as its id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its child views; a recycled row reuses
        // the ViewHolder stored in its tag, so everything below is set again for each position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_result, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Task items use the reward panel instead of the photo panel; the type string is compared
        // exactly, so case matters.
        if (dataList.get(position).getType().equals("task")) {
            holder.typeTV.setText("悬赏");
            holder.photoRL.setVisibility(View.GONE);
            holder.rewardLL.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind because a recycled row still holds the
            // previous item's listeners; the final position is captured and the item is read from
            // the list when tapped.
            holder.rewardLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardDetailsActivity.startIntent(mActivity, dataList.get(position).getId());
                }
            });
            holder.rewardIntroTV.setText(dataList.get(position).getContent());
            // With no answers only the count is shown; otherwise the answerer name is put in
            // front, e.g. name A and count 3 gives A等3人已回答.
            if (dataList.get(position).getTaskOperateCount() == 0) {
                holder.rewardAnswerNumTV.setText(dataList.get(position).getTaskOperateCount() + "人已回答");
            } else {
                holder.rewardAnswerNumTV.setText(dataList.get(position).getTaskOperateName() + "等" + dataList.get(position).getTaskOperateCount() + "人已回答");
            }
            holder.rewardLookNumTV.setText("共" + dataList.get(position).getTaskPeekCount() + "人听过");
            holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 悬赏");
            // The see-all area and the count text open the same reward search screen for the
            // current query and hot word.
            holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchRewardActivity.startIntent(mActivity, searchStr, hotWordsId);

                }
            });
            holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchRewardActivity.startIntent(mActivity, searchStr, hotWordsId);
                }
            });
        } else {
            // Each non-task type sets its own label, count text and three click targets here; the
            // photo-panel setup shared by all of them follows the switch.
            switch (dataList.get(position).getType()) {
                case "video":
                    holder.typeTV.setText("大课");
                    holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 视频");
                    holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchBigClassActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    holder.photoRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A group with zero results has nothing to open, so the tap is
                            // ignored.
                            if (dataList.get(position).getTotalCount() == 0) {
                                return;
                            }
                            // The video detail screen opens only when showNoPermissionDialog
                            // returns true for this item's access role.
                            if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, dataList.get(position).getAccessRole())) {
                                VodDetailActivity.startActivity(mActivity, dataList.get(position).getId());
                            }
                        }
                    });
                    holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchBigClassActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    break;
                case "article":
                    holder.typeTV.setText("打卡");
                    holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 文章");
                    holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchClockInActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    holder.photoRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a SearchResultActivity host has the handler, so under any other
                            // host the tap does nothing. The message carries what 1 and the row
                            // position in arg1, and that handler decides what happens next.
                            if ( mActivity instanceof SearchResultActivity){
                                // Message.obtain takes a message from the shared pool instead of
                                // allocating a new one on each tap.
                                Message message =  Message.obtain();
                                message.what = 1;
                                message.arg1 = position;
                                ((SearchResultActivity)mActivity).handler.sendMessage(message);
                            }
                        }
                    });
                    holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchClockInActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    break;
                case "tool":
                    holder.typeTV.setText("工具");
                    holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 结果");
                    holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchUtilActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    holder.photoRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same path as the article tap, but what 2 lets the handler tell a
                            // tool tap apart.
                            if ( mActivity instanceof SearchResultActivity){
                                Message message =  Message.obtain();
                                message.what = 2;
                                message.arg1 = position;
                                ((SearchResultActivity)mActivity).handler.sendMessage(message);
                            }                        }
                    });
                    holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchUtilActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    break;
                case "consultReport":
                    holder.typeTV.setText("咨询报告");
                    holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 咨询报告");
                    holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchConsultReportActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    holder.photoRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the query parameters (access token, item id, H5 version) that
                            // HttpUrl.getH5Url joins to the album list page. The item's title
                            // becomes the web screen title, and its id is also passed as a
                            // separate argument.
                            Map<String, String> map = new HashMap<>();
                            map.put("accessToken", UserCache.getUser().getAccessToken());
                            map.put("id", String.valueOf(dataList.get(position).getId()));
                            map.put("h5Version", InitCache.getInit().getH5Version());
                            WebActivity.startIntent(mActivity, dataList.get(position).getTitle(),
                                    HttpUrl.getH5Url("https://api.appserver.example/consult_report/album_list.htm", map),
                                    String.valueOf(dataList.get(position).getId()));
                        }
                    });
                    holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchConsultReportActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    break;
                case "audio":
                    holder.typeTV.setText("音频");
                    holder.resultNumTV.setText("共" + dataList.get(position).getTotalCount() + "个 音频");
                    holder.lookAllRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchAudioActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    holder.photoRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Audio taps go straight to the audio list for the item's id, with no
                            // permission or zero-count check.
                            AudioListActivity.actionStart(mActivity, dataList.get(position).getId());
                        }
                    });
                    holder.resultNumTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchAudioActivity.startIntent(mActivity, searchStr, hotWordsId);

                        }
                    });
                    break;
            }
            // Every non-task type reaches this point. It shows the photo panel and hides the
            // reward panel, undoing an earlier task bind on a recycled row, then fills the
            // thumbnail and title.
            holder.photoRL.setVisibility(View.VISIBLE);
            holder.rewardLL.setVisibility(View.GONE);
            holder.photoUSV.setImageData(dataList.get(position).getPicThumbnail());
            holder.titleTV.setText(dataList.get(position).getTitle());
        }
        return convertView;
    }

    /**
     * 点击打卡的文章
     */
    public void clickClockIn(int position) {
        // Callable from outside the adapter; position must be a valid index into dataList. It
        // builds the same token, id and H5 version parameters and opens the clock-in details
        // screen with the id string and the article detail address built from them.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        map.put("id", String.valueOf(dataList.get(position).getId()));
        map.put("h5Version", InitCache.getInit().getH5Version());
        ClockInDetailsActivity.startIntent(mActivity, String.valueOf(dataList.get(position).getId()),
                HttpUrl.getH5Url("https://api.appserver.example/article/detail.htm", map));
    }

    /**
     * 点击工具
     */
    public void clickUtil(int position, String name) {
        // The tool's display name comes from the caller. The item's second-category description,
        // the album detail address built from the token, id and H5 version, and the id string read
        // back from the same map are passed on.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        map.put("id", String.valueOf(dataList.get(position).getId()));
        map.put("h5Version", InitCache.getInit().getH5Version());
        UtilDetailActivity.startActivity(mActivity,
                dataList.get(position).getSecondCategoryDescription(),
                name,
                HttpUrl.getH5Url("https://api.appserver.example/consult_report/album_detail.htm", map),
                map.get("id"));
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private class ViewHolder {
        private RelativeLayout lookAllRL;
        private View colorV;
        private TextView typeTV;
        private RelativeLayout photoRL;
        private UploadSingleView photoUSV;
        private TextView titleTV;
        private TextView introTV;
        private TextView resultNumTV;

        /**
         * Reward panel views, filled and shown only for task items.
         */
        private LinearLayout rewardLL;
        private TextView rewardIntroTV;
        private TextView rewardAnswerNumTV;
        private TextView rewardLookNumTV;

        private ViewHolder(View view) {
            lookAllRL = (RelativeLayout) view.findViewById(R.id.lookAll);
            colorV = view.findViewById(R.id.color);
            typeTV = (TextView) view.findViewById(R.id.type);
            photoRL = (RelativeLayout) view.findViewById(R.id.photoLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
            introTV = (TextView) view.findViewById(R.id.intro);

            rewardLL = (LinearLayout) view.findViewById(R.id.rewardLayout);
            rewardIntroTV = (TextView) view.findViewById(R.id.rewardIntro);
            rewardAnswerNumTV = (TextView) view.findViewById(R.id.rewardAnswerNum);
            rewardLookNumTV = (TextView) view.findViewById(R.id.rewardLookNum);
            resultNumTV = (TextView) view.findViewById(R.id.resultNum);
        }
    }
}
