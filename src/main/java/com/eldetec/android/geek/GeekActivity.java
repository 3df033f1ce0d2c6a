/*
 * Base activity. It records mActivity and mInflater, adds itself to ActivityManager in onCreate,
 * and removes itself in onDestroy. setContentView(int) injects the annotated view fields once the
 * layout is in place.
 */
package com.eldetec.android.geek;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.view.InjectedView;

/**
 * 框架的 Activity 基类：登记到 ActivityManager，setContentView 后注入 @FindViewById 字段
 */
public class GeekActivity extends AppCompatActivity {

    /**
     * Same object as this, handy inside anonymous listeners.
     */
    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mInflater = LayoutInflater.from(this);
        ActivityManager.getActivity().add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection must follow inflation so the ids can be found; layouts set through other
        // setContentView overloads are not injected.
        InjectedView.init(this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivity().remove(this);
    }
}
