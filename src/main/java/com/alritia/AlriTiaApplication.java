/*
 * Runs once per process at startup and prepares shared services in a fixed order. It starts the
 * local database, then the GeTui push service together with the intent service that receives its
 * messages, then RongCloud with the live chat message template. Last, it stores a RongCloud
 * connection flag in local storage.
 */
package com.alritia;

import com.alritia.cache.Storage;
import com.alritia.getui.GeTuiIntentService;
import com.alritia.getui.GeTuiPushService;
import com.alritia.rong.ChatItemProvider;
import com.alritia.utils.DBManager;
import com.eldetec.android.geek.GeekApplication;
import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;

/**
 * 应用启动时初始化数据库、个推和融云
 */
public class AlriTiaApplication extends GeekApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DBManager.init(this);
        // 个推：启动推送服务，消息由 GeTuiIntentService 接收
        PushManager.getInstance().initialize(this, GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
        // 融云：直播聊天室的消息由 ChatItemProvider 显示
        RongIM.init(this);
        RongIM.registerMessageTemplate(new ChatItemProvider());
        // 本进程还没有连接融云：ChatFragment 进入聊天室时先连接
        Storage.setBooleanValue(this, "rong_is_connect", true);
    }
}
