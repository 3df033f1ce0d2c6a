/*
 * Holds the init data in memory and in Storage: getInit parses the stored JSON only while the
 * memory copy is null, and putInit updates both, so later reads skip the parsing.
 */
package com.alritia.cache;

import com.alritia.entity.InitData;
import com.eldetec.android.geek.GeekApplication;
import com.eldetec.android.geek.utils.JSONUtil;

/**
 * 启动时从 /init.json 取得的初始化数据，保存在本地存储中
 */
public class InitCache {

    private static final String KEY = "init";

    private static InitData init;

    public static InitData getInit() {
        if (init == null) {
            init = JSONUtil.getObj(Storage.getStringValue(GeekApplication.getContext(), KEY), InitData.class);
        }
        return init;
    }

    public static void putInit(InitData init) {
        InitCache.init = init;
        Storage.setStringValue(GeekApplication.getContext(), KEY, JSONUtil.toString(init));
    }
}
