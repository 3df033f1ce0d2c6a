/*
 * Gives every activity a support FragmentManager and a fragment switcher for one container.
 * setDefaultFragment adds the first fragment and records it as current. switchFragment hides the
 * recorded fragment and shows or adds the next, so fragments that are switched away stay alive
 * with their state.
 */
package com.alritia.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.eldetec.android.geek.GeekActivity;

/**
 * 应用的 Activity 基类
 */
public class BaseActivity extends GeekActivity {

    protected FragmentManager mFManager;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFManager = getSupportFragmentManager();
    }

    /**
     * 在容器中显示第一个 Fragment
     */
    public void setDefaultFragment(Fragment fragment, int containerId) {
        // Call this once before switchFragment so the current fragment is known; the commit runs
        // later, not at once.
        mFManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 切换容器中显示的 Fragment：隐藏当前的，显示（首次时添加）目标
     */
    public void switchFragment(Fragment fragment, int containerId) {
        // Selecting the fragment already shown does nothing.
        if (fragment == currentFragment) return;
        FragmentTransaction transaction = mFManager.beginTransaction();
        if (currentFragment != null) transaction.hide(currentFragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }
}
