/*
 * Joins a RongCloud chat room for one live video and shows its text messages as coloured lines
 * under a notice header. onCreateView reads the arguments, builds the header, then asks the
 * backend for a token; initRong connects only when the stored "rong_is_connect" flag is set, and
 * joinChatRoom embeds the library's ConversationFragment. Incoming text messages and the user's
 * own sent messages both go through handler, which copies the sender flag, name and text into
 * shared fields that addMessage then reads. Own messages are also reported to the backend with
 * speak, and onDestroy leaves the room.
 */
package com.alritia.control.main.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.adapter.ChatAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseFragment;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.view.InnerScrollView;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ChatFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance; VIDEO_ID and RONG_ID are read back in getBundleData,
     * NOTICE in initView.
     */
    private static final String VIDEO_ID = "videoId";
    private static final String RONG_ID = "rongId";
    private static final String NOTICE = "notice";//融云的公告
    private static final String TAG = "Rong";

    /**
     * videoId goes to the token request and to speak; rongId is the chat room target for join,
     * send and quit.
     */
    private String videoId, rongId;

    private ConversationFragment mRongFragment;

    /**
     * Built once in initView and reused for every line that addMessage adds.
     */
    private ForegroundColorSpan myColor, nameColor, contentColor;

    @FindViewById(id = R.id.message_layout)
    private LinearLayout messageLayout;
    @FindViewById(id = R.id.inputMessage)
    private EditText inputMessageET;
    @FindViewById(id = R.id.send)
    private TextView sendTV;
    @FindViewById(id = R.id.list)
    private InnerScrollView msgLV;

    public ChatAdapter adapter;



    /**
     * These three fields are set by handler just before it calls addMessage, so they hold only the
     * latest message.
     */
    private String userContent;
    private String userId;
    private String userName;

    /**
     * The int id is stored as text, so 42 becomes "42" in the arguments.
     */
    public static ChatFragment newInstance(int id, String rongId, String notice) {
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_ID, String.valueOf(id));
        bundle.putString(RONG_ID, rongId);
        bundle.putString(NOTICE, notice);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_chat, container);
        // getBundleData must run before update, because the token request sends videoId.
        getBundleData();
        initView();
        update();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the room named by rongId; success and error are both ignored.
        RongIM.getInstance().quitChatRoom(rongId,new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 1.通过Bundle获取VideoId值，用于请求融云Token
     * 2.通过Bundle获取RongId值，用于连接聊天室
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        // Arguments are expected to come from newInstance; getArguments is used without a null
        // check.
        videoId = bundle.getString(VIDEO_ID);
        rongId = bundle.getString(RONG_ID);
    }

    private void initView() {
        //关联LiveDetailActivity的父ScrollView
        if (mActivity instanceof LiveDetailActivity) {
            // The inner list gets the parent scroll view only when the host is LiveDetailActivity.
            msgLV.setParentScrollView(((LiveDetailActivity) mActivity).getScroll());
        }
        sendTV.setOnClickListener(listener);
        myColor = new ForegroundColorSpan(getResources().getColor(R.color.login));
        nameColor = new ForegroundColorSpan(getResources().getColor(R.color.defaultHintText));
        contentColor = new ForegroundColorSpan(Color.parseColor("#666666"));

        //设置公告View
        TextView notice = new TextView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, Window.toPx(3), 0, Window.toPx(3));
        notice.setLayoutParams(params);
        notice.setPadding(Window.toPx(15), Window.toPx(10), Window.toPx(15), Window.toPx(10));
        // String concatenation turns a missing notice into the text "null" after the prefix.
        // Because this view is added first, every message line appears below it.
        notice.setText("公告：" + getArguments().getString(NOTICE));
        notice.setTextColor(getResources().getColor(R.color.defaultHintText));
        notice.setBackgroundColor(Color.parseColor("#f7f7f7"));
        messageLayout.addView(notice);
    }

    /**
     * 1.请求融云的Token
     * 2.获取Token值之后初始化融云
     */
    private void update() {
        LiveBo.videoLiveGetRongToken(videoId, new ResultCallBack() {
            @Override
            public void onSuccess(int position, Result result) {
                if (result.isSuccess()) {
                    /**
                     * 初始化融云
                     */
                    initRong(result.getData());
                } else {
                    // When the token request fails, the error is printed and no connect or join is
                    // attempted.
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 初始化融云
     */
    private void initRong(String token) {
        // When the flag is true, the client connects first and joins on success. Otherwise it
        // joins at once, without connecting.
        if (Storage.getBooleanValue(mActivity, "rong_is_connect")) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // Fetches a new token; update then calls initRong again with it.
                    update();
                }

                @Override
                public void onSuccess(String s) {
                    // Clears the flag, so later instances skip connect and go straight to
                    // joinChatRoom.
                    Storage.setBooleanValue(mActivity, "rong_is_connect", false);
                    /**
                     * 加入聊天室
                     */
                    joinChatRoom();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    PrintUtil.toastMakeText("errorCode = " + errorCode.getMessage());
                }
            });
        } else {
            joinChatRoom();
        }
        // The receive listener is registered in both branches, before the join has finished.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                // Only TextMessage content is shown; other content types are skipped here.
                if (!(message.getContent() instanceof TextMessage)) {
                    return false;
                }
                TextMessage textMessage = (TextMessage) message.getContent();
                android.os.Message android_message = android.os.Message.obtain();
                android_message.what = 100;
                android_message.arg1 = 0;
                // Array layout is {sender flag, nickname from extra, text}; "0" with arg1 = 0
                // marks someone else's message, so addMessage shows the name and does not call
                // speak.
                android_message.obj = new String[]{"0", textMessage.getExtra(), textMessage.getContent()};
                // View changes are handed to handler, so they run on its thread rather than in the
                // library callback.
                handler.sendMessage(android_message);
                return true;
            }
        });
    }

    /**
     * 加入聊天
     */
    private void joinChatRoom(){
        RongIM.getInstance().joinChatRoom(rongId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Parses a fixed chatroom URI to get the target id and type; "chatroom"
                // upper-cased gives CHATROOM.
                Uri uri = Uri.parse("rong://com.alritia/conversation/chatroom?targetId=" + rongId);
                String mTargetId = uri.getQueryParameter("targetId");
                Conversation.ConversationType mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
                mRongFragment = new ConversationFragment();
                uri = Uri.parse("rong://" + mActivity.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                        .appendQueryParameter("targetId", mTargetId).build();
                mRongFragment.setUri(uri);
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.rong_layout, mRongFragment);
                // The join callback can arrive after the activity has saved its state, and
                // commitAllowingStateLoss avoids the exception that commit would throw then.
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                PrintUtil.toastMakeText("errorCode = " + errorCode.getMessage());
            }
        });
    }

    /**
     * 发送信息
     */
    private void sendMessage() {
        String inputMessageText = inputMessageET.getText().toString();
        // Empty input is ignored and nothing is sent.
        if (TextUtils.isEmpty(inputMessageText)) {
            return;
        }
        // The field is cleared before sending; if sending fails, only a log line is written.
        inputMessageET.setText("");
        /**
         * 创建消息实体
         */
        TextMessage textMessage = TextMessage.obtain(inputMessageText);
        // The sender's nickname travels in the extra field, and receivers read it back as the
        // display name.
        textMessage.setExtra(UserCache.getUser().getNickname());
        Message message = Message.obtain(rongId, Conversation.ConversationType.CHATROOM, textMessage);
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                KLog.d(message == null);
            }

            @Override
            public void onSuccess(Message message) {
                KLog.d(TAG, "融云发送成功");
                TextMessage textMessage = (TextMessage) message.getContent();
                android.os.Message android_message = android.os.Message.obtain();
                android_message.what = 100;
                android_message.arg1 = 1;
                // "1" with arg1 = 1 marks the user's own message, so addMessage shows "我" and
                // reports it through speak.
                android_message.obj = new String[]{"1", textMessage.getExtra(), textMessage.getContent()};
                handler.sendMessage(android_message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                KLog.d(TAG, "融云发送失败");
            }
        });
    }

    /**
     * 添加信息
     */
    private void addMessage(int send) {
        KLog.d(TAG, "融云消息内容 id = " + userId + " , name = " + userName + " , content = " + userContent);
        TextView message = new TextView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Window.toPx(3), 0, Window.toPx(3));
        message.setLayoutParams(params);
        String text;
        // A flag of "1" selects the local prefix. Own "hi" becomes "我：hi"; someone else named
        // "Tom" gives "Tom：hi".
        if (userId.equals("1")) {
            text = "我：" + userContent;
        } else {
            text = userName + "：" + userContent;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        if (userId.equals("1")) {
            // For own lines only the first character gets myColor, and the colon and text get
            // contentColor.
            style.setSpan(myColor, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(contentColor, 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // For others, the name gets nameColor, e.g. 0..3 for "Tom", and the rest from the
            // colon on gets contentColor.
            style.setSpan(nameColor, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(contentColor, userName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        message.setText(style);
        messageLayout.addView(message);
        // Scrolling is posted, so it runs after the current message handling has added the new
        // row.
        handler.post(messageRun);
        // Only lines sent by this user are reported to the backend.
        if (send == 1) {
            speak(userContent);
        }
    }

    private void speak(String chatMessage) {
        LiveBo.videoLiveSpeak(videoId, chatMessage, new ResultCallBack() {
            @Override
            public void onSuccess(int position, Result result) {
                // The report's result is read but not acted on.
                result.isSuccess();
            }
        });
    }

    /**
     * 通过Handler在主线程添加信息
     */
    private Handler handler = new Handler() {
        // Both message sources use what = 100 and put the {flag, name, text} array in obj.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                String[] data = (String[]) msg.obj;
                userId = data[0];
                userName = data[1];
                userContent = data[2];
                addMessage(msg.arg1);
            }
        }
    };

    /**
     * 监听事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the send button is registered with this listener.
            switch (v.getId()) {
                case R.id.send:
                    sendMessage();
                    break;
            }
        }
    };

    /**
     * 自动滚动到消息列表底部
     */
    private Runnable messageRun = new Runnable() {
        @Override
        public void run() {
            msgLV.fullScroll(View.FOCUS_DOWN);
        }
    };
}
