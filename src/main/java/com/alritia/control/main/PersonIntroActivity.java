/*
 * Shows a person's avatar, name, short introduction and description, taken from a NoticeData
 * object passed in the launching Intent, with no network request. startActivity() stores that
 * object under DATA, init() reads it back and fills the views, and tapping the avatar opens that
 * person's profile page.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.control.BaseActivity;
import com.alritia.entity.NoticeData;

/**
 * 功能：人物简介
 */
public class PersonIntroActivity extends BaseActivity {

    private static final String DATA = "data";

    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.back)
    private ImageButton mBack;

    @FindViewById(id = R.id.head_portrait)
    private ImageView mHeadPortrait;
    @FindViewById(id = R.id.name)
    private TextView mName;
    @FindViewById(id = R.id.intro)
    private TextView mIntro;
    @FindViewById(id = R.id.content)
    private TextView mContent;

    private NoticeData data;

    public static void startActivity(Activity activity, NoticeData data) {
        Intent intent = new Intent(activity, PersonIntroActivity.class);
        intent.putExtra(DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_intro);

        init();
    }

    private void init() {
        // Reads back the object that startActivity() stored. Every view below is filled from it at
        // once.
        data = (NoticeData) getIntent().getSerializableExtra(DATA);
        mBack.setOnClickListener(clickListener);
        mTitle.setText("人物简介");
        mHeadPortrait.setOnClickListener(clickListener);

        // The avatar is loaded at Window.toPx(50), the same size the other profile screens use for
        // their avatars.
        GeekBitmap.display(mHeadPortrait, Window.toPx(50), data.getAvatarUrl());
        mName.setText(data.getUserName());
        mIntro.setText(data.getUserIntroduction());
        mContent.setText(data.getUserDescription());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.head_portrait:
                    // Opens the profile page for the user id carried in the NoticeData.
                    PersonHomePageActivity.startIntent(mActivity, data.getUserId());
                    break;
            }
        }
    };
}
