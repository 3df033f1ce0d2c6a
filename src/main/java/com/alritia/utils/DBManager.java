/*
 * Keeps one greenDAO DaoSession for the database file alritia.db. init must run before
 * getInstance, because getInstance returns null until then.
 */
package com.alritia.utils;

import android.content.Context;

import com.alritia.dao.DaoMaster;
import com.alritia.dao.DaoSession;

/**
 * greenDAO 数据库（已下载的音频），由 Application 初始化
 */
public class DBManager {

    private static final String DB_NAME = "alritia.db";

    private static DBManager dbManager;
    private final DaoSession daoSession;

    private DBManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized void init(Context context) {
        // Calls after the first are ignored. The application context is kept, so the singleton
        // holds no Activity.
        if (dbManager == null) dbManager = new DBManager(context.getApplicationContext());
    }

    public static DBManager getInstance() {
        return dbManager;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
