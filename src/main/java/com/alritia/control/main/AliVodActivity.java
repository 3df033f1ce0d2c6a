/*
 * Shows the on-demand playback screen by setting its layout after BaseActivity's setup, with no
 * other logic.
 */
package com.alritia.control.main;

import android.os.Bundle;

import com.alritia.R;
import com.alritia.control.BaseActivity;

/**
 * 点播页面
 *
 */

public class AliVodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_vod);
    }
}
