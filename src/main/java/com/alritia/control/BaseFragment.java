/*
 * Once attached, gives each fragment its host activity, an inflater and a child FragmentManager,
 * plus a helper that inflates a layout and injects its @FindViewById fields.
 */
package com.alritia.control;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.android.geek.view.InjectedView;

/**
 * 应用的 Fragment 基类
 */
public class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    protected LayoutInflater mInflater;
    protected FragmentManager mFManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws.
        mActivity = (BaseActivity) context;
        mInflater = LayoutInflater.from(context);
        mFManager = getChildFragmentManager();
    }

    /**
     * 加载布局并注入 @FindViewById 字段，返回给 onCreateView
     */
    protected View setContentView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // attachToRoot is false because the framework adds the view returned from onCreateView to
        // the container itself.
        View view = inflater.inflate(layoutId, container, false);
        InjectedView.init(this, view);
        return view;
    }
}
