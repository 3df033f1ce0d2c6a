/*
 * Process-wide list of live activities in creation order. GeekActivity adds itself in onCreate and
 * removes itself in onDestroy. get() returns the most recent one, and the lookup and finish
 * methods search from the newest end.
 */
package com.eldetec.android.geek.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈：GeekActivity 创建时入栈，销毁时出栈，栈顶即当前界面
 */
public class ActivityManager {

    /**
     * Created eagerly when the class loads; getActivity always returns this instance.
     */
    private static final ActivityManager activityManager = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getActivity() {
        return activityManager;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 当前（栈顶）的 Activity，没有时为 null
     */
    public Activity get() {
        // The last one added, which is the newest still alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 栈中离栈顶最近的该类 Activity，没有时为 null
     */
    public Activity get(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class match; subclasses of cls are not found.
            if (activities.get(i).getClass() == cls) return activities.get(i);
        }
        return null;
    }

    /**
     * 关闭离栈顶最近的该类 Activity
     */
    public void finish(Class<?> cls) {
        Activity activity = get(cls);
        if (activity != null) {
            // Removed at once, so get(cls) skips it while it is finishing; its own later remove in
            // onDestroy then does nothing.
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 关闭所有 Activity；各自销毁时出栈，在此之前仍可作为 Context 使用
     */
    public void finishAll() {
        // Loops over a copy, so the list may change while the activities are finishing.
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
    }
}
