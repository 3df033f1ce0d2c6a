/*
 * Keeps the logged-in user in memory and in Storage as JSON. getUser loads from storage only while
 * the memory copy is null, putUser writes both copies, and clean clears both.
 */
package com.alritia.cache;

import com.alritia.entity.User;
import com.eldetec.android.geek.GeekApplication;
import com.eldetec.android.geek.utils.JSONUtil;

/**
 * 当前登录的用户，保存在本地存储中
 */
public class UserCache {

    private static final String KEY = "user";

    private static User user;

    /**
     * 未登录时为 null
     */
    public static User getUser() {
        if (user == null) {
            user = JSONUtil.getObj(Storage.getStringValue(GeekApplication.getContext(), KEY), User.class);
        }
        return user;
    }

    public static void putUser(User user) {
        UserCache.user = user;
        Storage.setStringValue(GeekApplication.getContext(), KEY, JSONUtil.toString(user));
    }

    public static void clean() {
        // Both copies are cleared, because clearing only memory would let getUser load the old
        // user from storage again.
        user = null;
        Storage.setStringValue(GeekApplication.getContext(), KEY, null);
    }
}
