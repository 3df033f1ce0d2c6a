/*
 * Shows one live broadcast's notice in an Activity, with a header of details, a countdown and
 * booking controls above a paged list of viewer messages and a box for sending a new one. A caller
 * passes the video id through one of the startActivity overloads. onCreate reads it in init, then
 * update fetches the notice detail, fills HeadView and loads the first messages into dataList.
 * dataList is shared with the adapter: the load-more handler appends further pages through
 * updateList, and messages sent to handler delete, like or reply to entries by list position. A
 * successful send, a REFRESH message or a result code of 1 calls update again, which resets the
 * page counter, and the countdown timer is owned by the activity so onDestroy can cancel it.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.adapter.LiveNoticeAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.reward.BigImagesActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.SelectDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.NoticeData;
import com.alritia.utils.HttpUrl;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveNoticeActivity extends BaseActivity {
    /**
     * Intent extra key written by every startActivity overload and read back with getStringExtra
     * in init, so the value is always stored as a String.
     */
    private static final String VIDEO_ID = "videoId";

    /**
     * Converts the int id to its decimal text (42 becomes "42") so init can read it as a String.
     */
    public static void startActivity(Context context, int videoId) {
        startActivity(context, String.valueOf(videoId));
    }

    public static void startActivity(Context context, String videoId) {
        Intent intent = new Intent(context, LiveNoticeActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    /**
     * Chosen over the Context overloads when the argument's static type is Activity; it stores the
     * id the same way.
     */
    public static void startActivity(Activity activity, int videoId) {
        startActivity(activity, String.valueOf(videoId));
    }

    public static void startActivity(Activity activity, String videoId) {
        Intent intent = new Intent(activity, LiveNoticeActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        activity.startActivity(intent);
    }

    /**
     * Codes for handler messages; for DELETE and REPLY arg1 is a dataList position, and for PRAISE
     * arg1 is the position and arg2 the message id.
     */
    public static final int REFRESH = 1, DELETE = 2, PRAISE = 3, REPLY = 4;
    @FindViewById(id = R.id.refresh)
    private PtrClassicFrameLayout mRefresh;
    @FindViewById(id = R.id.load_more_list)
    private LoadMoreListView mLoadMoreList;

    @FindViewById(id = R.id.input_message)
    private EditText mInputMessage;
    @FindViewById(id = R.id.send)
    private TextView mSend;

    private HeadView headView;
    private LiveNoticeAdapter adapter;
    /**
     * The adapter is built on this same list object, so it must only be changed in place (clear,
     * addAll, remove) and never reassigned, or the adapter would stop seeing changes.
     */
    private List<NoticeData.MessageListBean> dataList = new ArrayList<>();
    /**
     * mPageNum is 0 until update first succeeds, is set to 1 by update and grows by one for each
     * page updateList appends; mTotalPage is replaced by the server's count on every response.
     */
    private int mPageNum = 0, mTotalPage;
    /**
     * True while an updateList request is pending, so repeated load-more events do not start
     * overlapping page requests.
     */
    private boolean mLoadingList;


    /**
     * replyUserId stays null for a plain message; reply sets it and a successful send clears it
     * again.
     */
    private String videoId, replyUserId;
    /**
     * Created and replaced by HeadView.countDown, cancelled in onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_notice);
        // init must run first because update uses videoId and headView, which init sets.
        init();
        update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK so share flows started from ShareDialog can complete;
        // separately, a result code of 1 from any started screen reloads the whole notice.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) update();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, which would otherwise keep writing to the header's text views after the
        // activity is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private void init() {
        videoId = getIntent().getStringExtra(VIDEO_ID);
        headView = new HeadView(mActivity);
        // The header is attached here, before update attaches the adapter, and scrolls with the
        // message list as its first row.
        mLoadMoreList.addHeaderView(headView);
        mLoadMoreList.setLoadMoreHandler(mLoadMoreHandler);
        // Pull-to-refresh is switched off; reloads happen only through update.
        mRefresh.setEnabled(false);

        mSend.setOnClickListener(clickListener);
    }

    /**
     * Built during construction on the main thread, so it handles messages on the main looper,
     * where touching views is allowed. Codes other than the four constants are ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    update();
                    break;
                case DELETE:
                    delete(msg.arg1);
                    break;
                case PRAISE:
                    praise(msg.arg1, msg.arg2);
                    break;
                case REPLY:
                    reply(msg.arg1);
                    break;
            }
        }
    };


    /**
     * Reloads the notice detail and restarts the list at page 1. Setting mPageNum here also makes
     * any updateList response still in flight fail its page check and be dropped. The adapter is
     * created on the first success and only notified on later ones.
     */
    private void update() {
        LiveBo.videoLiveNoticeDetail(videoId, new ResultCallBack() {
            @Override
            public void onSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    mPageNum = 1;
                    mTotalPage = result.getTotalPage();
                    NoticeData data = result.getObj(NoticeData.class);
                    headView.update(data);
                    dataList.clear();
                    // A divider is drawn only when there are messages; the check below removes it
                    // when the list ended up empty, covering both a null and an empty message
                    // list.
                    if (data.getMessageList() != null && data.getMessageList().size() != 0) {
                        mLoadMoreList.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
                        mLoadMoreList.setDividerHeight(1);
                        dataList.addAll(data.getMessageList());
                    }
                    if(dataList.size() == 0)
                        mLoadMoreList.setDivider(null);
                    if (adapter == null) {
                        adapter = new LiveNoticeAdapter(mActivity, mInflater, dataList);
                        mLoadMoreList.setAdapter(adapter);
                    }else adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }
    /**
     * Requests the next page while mPageNum < mTotalPage; loadComplete is called right after the
     * request is started, not when it returns. Example: with 3 total pages, update sets mPageNum
     * to 1, then load-more requests page "1" (mPageNum becomes 2) and page "2" (mPageNum becomes
     * 3). At 3 the else branch shows a toast and calls loadFinish.
     */
    private LoadMoreHandler mLoadMoreHandler = new LoadMoreHandler() {
        @Override
        public void onLoadMore(DefaultLoadMore loadMore) {
            if (mPageNum < mTotalPage) {
                updateList();
                loadMore.loadComplete();
            } else {
                PrintUtil.toastMakeText("已加载完");
                loadMore.loadFinish();
            }
        }
    };


    private void updateList() {
        // Skips the call while a page is already being fetched.
        if (mLoadingList) return;
        mLoadingList = true;
        // The page number is captured now so the callback can tell whether update reset the
        // counter in the meantime.
        final int page = mPageNum;
        LiveBo.liveMessageList(videoId, String.valueOf(page), new ResultCallBack() {
            @Override
            public void onSuccess(int code, Result result) {
                // Cleared before the stale check so the next load-more can still proceed after a
                // dropped response.
                mLoadingList = false;
                // An answer for a page that is no longer the next one (the notice was reloaded)
                // is dropped.
                if (page != mPageNum) return;
                if (result.isSuccess()) {
                    // Advanced only on success, so a failed page is requested again with the same
                    // number next time.
                    mPageNum++;
                    mTotalPage = result.getTotalPage();
                    dataList.addAll(result.getListObj(NoticeData.MessageListBean.class));
                    if (adapter == null) {
                        adapter = new LiveNoticeAdapter(mActivity, mInflater, dataList);
                        mLoadMoreList.setAdapter(adapter);
                    }else adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }

    /**
     * The position is captured when the message arrives and removed once the server confirms, so
     * it assumes dataList has not changed order between the request and its answer.
     */
    private void delete(final int position) {
        LiveBo.liveMessageDelete(dataList.get(position).getId(), new ResultCallBack() {
            @Override
            public void onSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }

    /**
     * Sends the like toggle for message id, then flips the local state. Example: isLike "n" with 5
     * likes becomes "y" with 6, and "y" with 6 becomes "n" with 5.
     */
    private void praise(final int position, int id) {
        LiveBo.liveMessageLike(String.valueOf(id), new ResultCallBack() {
            @Override
            public void onSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    dataList.get(position).setIsLike(dataList.get(position).getIsLike().equals("y") ? "n" : "y");
                    // Reads isLike after the flip on the line above, so the count moves in the new
                    // direction.
                    dataList.get(position).setLikes(dataList.get(position).getIsLike().equals("y") ? dataList.get(position).getLikes() + 1 : dataList.get(position).getLikes() - 1);
                    adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }

    /**
     * Only prepares a reply: the hint shows the target user's name and replyUserId is kept until
     * the next successful send uses it.
     */
    private void reply(int position) {
        mInputMessage.setHint("回复 " + dataList.get(position).getUserName() + ": ");
        mInputMessage.setHintTextColor(getResources().getColor(R.color.defaultHintText));
        replyUserId = String.valueOf(dataList.get(position).getUserId());
    }

    /**
     * Whitespace-only input is trimmed to empty and stopped with a toast before any request. On
     * success the box, the hint and the reply target are cleared, and update reloads everything
     * from page 1 so the new message appears.
     */
    private void send() {
        String message = mInputMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            PrintUtil.toastMakeText("请输入留言内容");
            return;
        }

        LiveBo.liveMessageAdd(message, videoId, replyUserId, new ResultCallBack() {
            @Override
            public void onSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    mInputMessage.setText("");
                    mInputMessage.setHint("");
                    replyUserId = null;
                    update();
                } else result.printErrorMsg();
            }
        });
    }

    /**
     * Handles only the send button; HeadView has its own listener for the header's controls.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send:
                    send();
                    break;
            }
        }
    };

    /**
     * Whether the intro text is expanded; toggled by the header's on_layout click and not reset by
     * update.
     */
    private boolean isOn;

    /**
     * List header that inflates item_live_notice_head into itself and fills its annotated view
     * fields. It keeps the latest NoticeData for its click handlers and drives the activity's
     * countdown timer.
     */
    private class HeadView extends LinearLayout {


        @FindViewById(id = R.id.back)
        private ImageButton mBack;
        @FindViewById(id = R.id.share)
        private ImageButton mShare;
        @FindViewById(id = R.id.title)
        private TextView mTitle;
        @FindViewById(id = R.id.photo)
        private ImageView mPhoto;
        @FindViewById(id = R.id.concern)
        private TextView mConcern;
        @FindViewById(id = R.id.head_portrait)
        private ImageView mHeadPortrait;
        @FindViewById(id = R.id.name)
        private TextView mName;
        @FindViewById(id = R.id.date)
        private TextView mDate;
        @FindViewById(id = R.id.hour)
        private TextView mHour;
        @FindViewById(id = R.id.minute)
        private TextView mMinute;
        @FindViewById(id = R.id.second)
        private TextView mSecond;
        @FindViewById(id = R.id.intro)
        private TextView mIntro;
        @FindViewById(id = R.id.look_intro)
        private TextView mLookIntro;
        @FindViewById(id = R.id.on_img)
        private ImageView mOnImg;
        @FindViewById(id = R.id.on_txt)
        private TextView mOnTxt;
        @FindViewById(id = R.id.on_layout)
        private LinearLayout mOnLayout;
        @FindViewById(id = R.id.appointment_layout)
        private LinearLayout mAppointmentLayout;
        @FindViewById(id = R.id.number)
        private TextView mNumber;
        @FindViewById(id = R.id.address_layout)
        private LinearLayout mAddressLayout;
        @FindViewById(id = R.id.address)
        private TextView mAddress;
        @FindViewById(id = R.id.hint)
        private TextView mHint;
        @FindViewById(id = R.id.appointment)
        private TextView mAppointment;

        private HintDialog appointmentDialog;
        private SelectDialog leaveDialog;

        public HeadView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_live_notice_head, this, true);
            // The annotated views are used right after this call, so it has to come before the
            // listener setup below.
            InjectedView.init(this, this);

            mBack.setOnClickListener(clickListener);
            mShare.setOnClickListener(clickListener);
            mConcern.setOnClickListener(clickListener);
            mHeadPortrait.setOnClickListener(clickListener);
            mLookIntro.setOnClickListener(clickListener);
            mOnLayout.setOnClickListener(clickListener);
            mAddressLayout.setOnClickListener(clickListener);
            mAppointment.setOnClickListener(clickListener);
        }

        /**
         * Stores data first because the click handlers read it. The booking section is only filled
         * when isCanBooking is "y", and a bookingState outside the listed cases leaves the hint
         * and button as they were.
         */
        private void update(NoticeData data) {
            this.data = data;
            GeekBitmap.display(mPhoto, data.getPic());
            mTitle.setText(data.getTitle());
            mConcern.setText(data.getIsSubScribe().equals("y") ? "已关注" : "关注");
            mConcern.setBackgroundResource(data.getIsSubScribe().equals("y") ? R.drawable.bg_arc_white_smaller : R.drawable.bg_arc_fill_red_smaller);
            mHeadPortrait.setOnClickListener(clickListener);
            GeekBitmap.display(mHeadPortrait, Window.toPx(50), data.getAvatarUrl());
            mName.setText(data.getUserName());
            mDate.setText(data.getLiveTime());
            // Restarts the countdown from the server's remaining time on every reload.
            countDown(data.getCountdown());
            mIntro.setText(data.getDescription());
            // Posted so the line count is read after the intro has been laid out with its new
            // text, when getLineCount reflects the real wrapping.
            mIntro.post(introRun);
            if (data.getIsCanBooking().equals("y")) {
                mAppointmentLayout.setVisibility(VISIBLE);
                mNumber.setText(data.getBookingNum() + "人");
                mAddress.setText(data.getLiveAddress());
                switch (data.getBookingState()) {
                    case "canBooking":
                        mHint.setVisibility(GONE);
                        mAppointment.setVisibility(VISIBLE);
                        mAppointment.setText("预约现场观看");
                        break;
                    case "hasBooking":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("您已预约成功，请准时到达直播地点");
                        mAppointment.setVisibility(VISIBLE);
                        mAppointment.setText("请假");
                        break;
                    case "leave":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("您已请假成功");
                        mAppointment.setVisibility(GONE);
                        break;
                    case "full":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("现场座位已预约完，下次请早一点预约哦");
                        mAppointment.setVisibility(GONE);
                        break;
                    case "alternate":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("座位已约满，等待候补席位");
                        mAppointment.setVisibility(GONE);
                        break;
                    case "attendance":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("您已出勤");
                        mAppointment.setVisibility(GONE);
                        break;
                    case "absent":
                        mHint.setVisibility(VISIBLE);
                        mHint.setText("您已缺勤");
                        mAppointment.setVisibility(GONE);
                        break;
                }
            }
        }

        private NoticeData data;
        /**
         * Dispatches header clicks; most branches read data, which update sets.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.share:
                        share();
                        break;
                    case R.id.concern:
                        concern();
                        break;
                    case R.id.head_portrait:
                        PersonHomePageActivity.startIntent(mActivity, data.getUserId());
                        break;
                    case R.id.look_intro:
                        PersonIntroActivity.startActivity(mActivity, data);
                        break;
                    case R.id.on_layout:
                        // Switches between 3 lines and 100 lines; isOn records which of the two is
                        // shown.
                        if (isOn) {
                            isOn = false;
                            mIntro.setMaxLines(3);
                            mOnTxt.setText("展开");
                            mOnImg.setImageResource(R.mipmap.on);
                        } else {
                            isOn = true;
                            mIntro.setMaxLines(100);
                            mOnTxt.setText("收起");
                            mOnImg.setImageResource(R.mipmap.off);
                        }
                        break;
                    case R.id.address_layout:
                        // Wraps the single address picture URL in a one-element JSON array string
                        // and opens the image viewer at index 0.
                        BigImagesActivity.startActivity(mActivity, "[\"" + data.getAddressPic() + "\"]", 0);
                        break;
                    case R.id.appointment:
                        // Only canBooking and hasBooking show the button in update, so only those
                        // two states have actions here.
                        switch (data.getBookingState()) {
                            case "canBooking":
                                // Users with role "free" get a membership prompt; others open the
                                // booking screen for a result, and a result code of 1 reloads the
                                // notice through onActivityResult.
                                if (UserCache.getUser().getRole().equals("free")) {
                                    // The dialog is built once and reused on later taps.
                                    if (appointmentDialog == null)
                                        appointmentDialog = new HintDialog(mActivity, "温馨提示", "预约现场观看需开通会员，是否开通会员？", "去开通", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                appointmentDialog.dismiss();
                                                // These parameters are handed to HttpUrl.getH5Url
                                                // together with the page address to build the
                                                // membership page URL.
                                                Map<String, String> map = new HashMap<>();
                                                map.put("accessToken", UserCache.getUser().getAccessToken());
                                                map.put("h5Version", InitCache.getInit().getH5Version());
                                                map.put("source", "normal");
                                                WebActivity.startIntentResult(mActivity, "购买会员", HttpUrl.getH5Url("https://api.shop.example/my/buy_member.htm", map));
                                            }
                                        });
                                    appointmentDialog.show();
                                } else AppointmentActivity.startActivityForResult(mActivity, data.getId());
                                break;
                            case "hasBooking":
                                // Built once; confirming sends the leave request, dismisses the
                                // dialog only on success and posts REFRESH so the handler reloads
                                // the notice with its new booking state.
                                if (leaveDialog == null)
                                    leaveDialog = new SelectDialog(mActivity, "温馨提示", "确认请假吗？多次请假会影响之后的直播报名哦。", "确认请假", "再想想", 1, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LiveBo.liveBookingLeave(data.getLiveBookingId(), new ResultCallBack() {
                                                @Override
                                                public void onSuccess(int code, Result result) {
                                                    if (result.isSuccess()) {
                                                        leaveDialog.dismiss();
                                                        handler.sendEmptyMessage(REFRESH);
                                                    } else result.printErrorMsg();
                                                }
                                            });
                                        }
                                    });
                                leaveDialog.show();
                                break;
                        }
                        break;
                }
            }
        };


        /**
         * Runs after layout. While the expand toggle is still hidden, an intro longer than 3 lines
         * is clamped to 3 and the toggle is shown; once visible, later runs leave the expanded
         * state alone.
         */
        private Runnable introRun = new Runnable() {
            @Override
            public void run() {
                if (mOnLayout.getVisibility() == GONE)
                    if (mIntro.getLineCount() > 3) {
                        mIntro.setMaxLines(3);
                        mOnLayout.setVisibility(VISIBLE);
                    }
            }
        };
        /**
         * Built on the first share from the data of that moment and reused afterwards.
         */
        private ShareDialog shareDialog;

        private void share() {
            if (shareDialog == null)
                shareDialog = new ShareDialog(mActivity, data.getShareUrl(), data.getTitle(), data.getDescription(), new UMImage(mActivity, data.getPic()));
            shareDialog.show();
        }

        /**
         * Toggles the subscription on the server, then flips the local flag and repaints the
         * button the same way update does.
         */
        private void concern() {
            LiveBo.videoLiveSubscribe(String.valueOf(data.getId()), new NewResultCallBack() {
                @Override
                public void onResultSuccess(int code, Result result) {
                    if (result.isSuccess()) {
                        data.setIsSubScribe(data.getIsSubScribe().equals("y") ? "n" : "y");
                        mConcern.setText(data.getIsSubScribe().equals("y") ? "已关注" : "关注");
                        mConcern.setBackgroundResource(data.getIsSubScribe().equals("y") ? R.drawable.bg_arc_white_smaller : R.drawable.bg_arc_fill_red_smaller);
                    } else result.printErrorMsg();
                }
            });
        }

        // Countdown text has the form "<hours>时<minutes>分<seconds>秒"
        private void countDown(String countDown) {
            // Example: "1时2分3秒" splits into ["1","2分3秒"], then ["2","3秒"], then ["3"]. That gives
            // (1*60+2)*60+3 = 3723 seconds, or 3723000 ms.
            String[] hours = countDown.split("时");
            String[] minutes = hours[1].split("分");
            String[] seconds = minutes[1].split("秒");

            // Cancels the previous timer so a reload does not leave two timers writing to the same
            // views.
            if (timer != null)
                timer.cancel();
            timer = new CountDownTimer(((Long.valueOf(hours[0]) * 60 + Long.valueOf(minutes[0])) * 60 + Long.valueOf(seconds[0])) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3723000 ms gives second 3723, minute 62, hour 1, then minute 62 %
                    // 60 = 2 and second 3723 % 60 = 3; the second % 60 is a no-op.
                    long second = millisUntilFinished / 1000;
                    long minute = second / 60;
                    long hour = minute / 60;
                    minute = minute % 60;
                    second = second % 60 % 60;

                    mHour.setText(String.valueOf(hour));
                    mMinute.setText(String.valueOf(minute));
                    mSecond.setText(String.valueOf(second));
                }

                // Does nothing, so the digits from the last tick stay on screen.
                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }
    }

}
