/*
 * Shows an upcoming live broadcast and a list of further scheduled broadcasts, all loaded by one
 * request in update(). onCreate sets the click handlers and then calls update(). update() fills
 * every view from the response, restarts the countdown and refills the list the adapter reads.
 * Booking or cancelling the featured broadcast, or a list entry reached through the Handler, calls
 * update() again on success, so the screen is redrawn from the server's data rather than edited in
 * place. The countdown timer is cancelled before each restart and in onDestroy.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.adapter.NoticeAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.SelectDialog;
import com.alritia.entity.NoticeData;
import com.alritia.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：直播预告界面
 */
public class NoticeActivity extends BaseActivity {
    @FindViewById(id = R.id.notice_title)
    private TextView mNoticeTitle;
    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.back)
    private ImageButton mBack;

    @FindViewById(id = R.id.intro)
    private TextView introTV;

    @FindViewById(id = R.id.photo)
    private UploadSingleView photoUSV;

    @FindViewById(id = R.id.dateH)
    private TextView dateHTV;
    @FindViewById(id = R.id.dateM)
    private TextView dateMTV;
    @FindViewById(id = R.id.dateS)
    private TextView dateSTV;

    @FindViewById(id = R.id.onLayout)
    private LinearLayout onLL;
    @FindViewById(id = R.id.content)
    private TextView contentTV;
    @FindViewById(id = R.id.concern)
    private TextView concernTV;

    @FindViewById(id = R.id.liveTitle)
    private TextView liveTitleTV;
    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSV;
    @FindViewById(id = R.id.nickname)
    private TextView nicknameTV;
    @FindViewById(id = R.id.liveConcern)
    private TextView liveConcernTV;
    @FindViewById(id = R.id.videoList)
    private MyListView videoMLV;

    @FindViewById(id = R.id.onImg)
    private ImageView onIV;
    @FindViewById(id = R.id.onTxt)
    private TextView onTV;

    /**
     * Rebuilt by each countDown() call and kept here so the previous timer can be cancelled first.
     */
    private CountDownTimer timer;
    /**
     * Set by each successful update(). The avatar and booking click handlers read it, so they
     * do nothing until a response has arrived.
     */
    private NoticeData data;

    /**
     * Message.what value that the handler routes to concernNotice(), with the list position
     * carried in arg1.
     */
    public static final int CONCERN = 1;
    /**
     * The list handed once to NoticeAdapter. update() clears and refills this same object, so
     * notifyDataSetChanged() sees the new rows.
     */
    private List<NoticeData.HeraldListBean> dataList = new ArrayList<>();
    private NoticeAdapter noticeAdapter;
    /**
     * Holds the most recent confirmation dialog. The cancel callbacks dismiss whatever it refers
     * to when their response arrives.
     */
    private SelectDialog concernDialog;
    /**
     * Whether the description is expanded. It starts false, so the first tap on onLayout expands
     * the text.
     */
    private boolean isOn;


    /**
     * 启动直播预告界面
     *
     * @param context
     */
    public static void startIntent(Context context) {
        // Takes no extras, because the screen loads everything itself in update().
        Intent intent = new Intent(context, NoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // The click handlers are set before any data arrives, so the handlers that read data check
        // it for null.
        initView();
        update();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks from writing to this screen's views after it has closed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        mBack.setOnClickListener(listener);
        mTitle.setText("直播预告");

        // One listener serves all of these views and picks its action by view id.
        onLL.setOnClickListener(listener);
        concernTV.setOnClickListener(listener);
        liveConcernTV.setOnClickListener(listener);
        headPortraitUSV.setOnClickListener(listener);
    }

    private void update() {
        LiveBo.videoLiveNotice(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                if (result.isSuccess()) {
                    data = result.getObj(NoticeData.class);

                    photoUSV.setImageData(data.getComing().getPic());
                    mNoticeTitle.setText(data.getComing().getTitle());
                    // The featured broadcast's booking state sets both booking buttons, which
                    // always show the same text and colour. Any value other than "y" counts as not
                    // booked.
                    if (data.getComing().getIsSubScribe().equals("y")) {
                        concernTV.setText("已预约");
                        concernTV.setBackgroundColor(Color.parseColor("#fdc8c8"));
                        liveConcernTV.setText("已预约");
                        liveConcernTV.setBackgroundColor(Color.parseColor("#fdc8c8"));
                    } else {
                        concernTV.setText("预约");
                        concernTV.setBackgroundColor(Color.parseColor("#fa5d5d"));
                        liveConcernTV.setText("预约");
                        liveConcernTV.setBackgroundColor(Color.parseColor("#fa5d5d"));
                    }
                    contentTV.setText(data.getComing().getDescription());
                    // The expand/collapse control appears only for descriptions longer than 50
                    // characters. Empty or shorter ones leave it hidden.
                    if (!TextUtils.isEmpty(data.getComing().getDescription()) && data.getComing().getDescription().length() > 50) {
                        onLL.setVisibility(View.VISIBLE);
                    } else {
                        onLL.setVisibility(View.GONE);
                    }

                    liveTitleTV.setText(data.getComing().getTitle());
                    headPortraitUSV.setImageData(Window.toPx(50), data.getComing().getAvatarUrl());
                    nicknameTV.setText(data.getComing().getUserName());
                    introTV.setText(data.getComing().getLiveTime());

                    // Restarts the countdown from the server's current value each time data
                    // arrives.
                    countDown(data);

                    // Cleared first so that a refresh after booking does not duplicate entries. A
                    // null or empty list leaves it empty.
                    dataList.clear();
                    if (data.getHeraldList() != null && data.getHeraldList().size() != 0) {
                        dataList.addAll(data.getHeraldList());
                    }
                    // The adapter is created on the first success. Later refreshes only notify it,
                    // which works because dataList is still the same object.
                    if (noticeAdapter == null) {
                        noticeAdapter = new NoticeAdapter(mActivity, mInflater, dataList);
                        videoMLV.setAdapter(noticeAdapter);
                    } else {
                        noticeAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 按钮点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.headPortrait:
                    if (data != null) {
                        PersonHomePageActivity.startIntent(mActivity, data.getComing().getUserId());
                    }
                    break;
                case R.id.concern:
                // Both booking buttons act on the featured broadcast, not on a list entry.
                case R.id.liveConcern:
                    concernLive();
                    break;
                case R.id.onLayout:
                    // Collapsed shows three lines of the description. Expanded raises the limit to
                    // 100 lines and swaps the label and icon.
                    if (isOn) {
                        isOn = false;
                        contentTV.setMaxLines(3);
                        onTV.setText("展开");
                        onIV.setImageResource(R.mipmap.on);
                    } else {
                        isOn = true;
                        contentTV.setMaxLines(100);
                        onTV.setText("收起");
                        onIV.setImageResource(R.mipmap.off);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void countDown(NoticeData result) {
        // Splits the text on the hour, minute and second characters. For example, "2时5分9秒" gives
        // hours ["2", "5分9秒"], min ["5", "9秒"] and s ["9"], and the next line computes
        // (2*60+5)*60+9 = 7509 seconds.
        String[] hours = result.getComing().getCountdown().split("时");
        String[] min = hours[1].split("分");
        String[] s = min[1].split("秒");

        long mss = (Long.valueOf(hours[0]) * 60 + Long.valueOf(min[0])) * 60 + Long.valueOf(s[0]);

        // update() runs again after each booking change, so the older timer is cancelled first.
        // Without that, two timers would write to the same text views.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(mss * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With 7,509,000 ms left: second = 7509, minute = 125, hours = 2, minutes = 5,
                // seconds = 9. Hours are never folded into days, so a long wait shows more than
                // 24.
                long second = millisUntilFinished / 1000;

                long minute = second / 60;

                long hours = minute / 60;
                long minutes = minute % 60;
                long seconds = second % 60 % 60;
                dateHTV.setText(String.valueOf(hours));
                dateMTV.setText(String.valueOf(minutes));
                dateSTV.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    private void concernLive() {
        // Does nothing until update() has succeeded once.
        if (data == null) {
            return;
        }
        // A booked broadcast asks for confirmation first, while an unbooked one is booked at once.
        // Both branches make the same videoLiveSubscribe call with the broadcast id.
        if (data.getComing().getIsSubScribe().equals("y")) {
            concernDialog = new SelectDialog(mActivity, "取消预约", "您已预约,是否要取消预约?", new View
                    .OnClickListener() {

                @Override
                public void onClick(View v) {
                    LiveBo.videoLiveSubscribe(String.valueOf(data.getComing().getId()), new
                            NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int tag, Result result) {
                            // The dialog closes whether or not the request succeeded.
                            concernDialog.dismiss();
                            if (result.isSuccess()) {
                                // A full reload redraws both buttons from the server's new booking
                                // state.
                                update();
                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
                }
            });
            concernDialog.show();
        } else {
            LiveBo.videoLiveSubscribe(String.valueOf(data.getComing().getId()), new
                    NewResultCallBack() {
                @Override
                public void onResultSuccess(int tag, Result result) {
                    if (result.isSuccess()) {
                        update();
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }
    }

    /**
     * Lets other code ask this screen to book or cancel a list entry by sending a CONCERN message.
     * Messages with any other what value are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONCERN:
                    int position = msg.arg1;
                    concernNotice(position);
                    break;
            }
        }
    };

    /**
     * Same flow as concernLive(), but for the entry at position in dataList, which must be a valid
     * index into the current list.
     */
    private void concernNotice(final int position) {
        if (dataList.get(position).getIsSubScribe().equals("y")) {
            concernDialog = new SelectDialog(mActivity, "取消预约", "您已预约,是否要取消预约?", new View
                    .OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is looked up again when the user confirms, so it refers to whatever
                    // dataList holds at that moment.
                    LiveBo.videoLiveSubscribe(String.valueOf(dataList.get(position).getId()), new
                            NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int tag, Result result) {
                                    concernDialog.dismiss();
                                    if (result.isSuccess()) {
                                        update();
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                }
            });
            concernDialog.show();
        } else {
            LiveBo.videoLiveSubscribe(String.valueOf(dataList.get(position).getId()), new
                    NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int tag, Result result) {
                            if (result.isSuccess()) {
                                update();
                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
        }
    }
}
