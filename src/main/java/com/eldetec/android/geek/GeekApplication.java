/*
 * Keeps the Application instance in a static field so framework code can reach a context without
 * being passed one.
 */
package com.eldetec.android.geek;

import android.app.Application;
import android.content.Context;

/**
 * 框架的 Application：保存全局的应用上下文
 */
public class GeekApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null before the application has been created.
     */
    private static GeekApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * 获取应用上下文
     *
     * @return
     */
    public static Context getContext() {
        // An application context, so it is not tied to any one activity's lifecycle.
        return application;
    }

    /**
     * 获取应用包名（主进程名）
     *
     * @return
     */
    public static String getPackage() {
        return application.getPackageName();
    }
}
