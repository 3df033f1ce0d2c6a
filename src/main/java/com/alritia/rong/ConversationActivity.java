/*
 * Shows a RongIM chat room. The URI from the launching Intent goes to a ConversationFragment
 * placed in rong_layout. The screen title comes from the live that is held in LiveCache.
 */
package com.alritia.rong;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.LiveCache;
import com.alritia.control.BaseActivity;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 直播聊天室：RongIM.startChatRoomChat 打开的 rong://包名/conversation/chatroom?targetId=聊天室 id，
 * 显示融云的 ConversationFragment，标题为 LiveActivity 存入 LiveCache 的直播
 */
public class ConversationActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton mBack;
    @FindViewById(id = R.id.title)
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // LiveCache may hold no live; in that case the title keeps whatever text the layout gives
        // it.
        if (LiveCache.getLive() != null) {
            mTitle.setText(LiveCache.getLive().getTitle());
        }
        ConversationFragment fragment = new ConversationFragment();
        // This URI is the only thing that tells the fragment which conversation to open, and it is
        // set before setDefaultFragment attaches the fragment.
        fragment.setUri(getIntent().getData());
        setDefaultFragment(fragment, R.id.rong_layout);
    }
}
