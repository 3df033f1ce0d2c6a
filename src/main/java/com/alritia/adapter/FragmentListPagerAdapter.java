/*
 * Feeds a ViewPager from a list of fragments held by reference, where page i is element i.
 */
package com.alritia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，每页是列表中的一个 Fragment
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when its fragment is not yet in the manager; a
        // position outside the list throws.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
