/*
 * Connects to RongIM only from the process whose name equals the app package. The process is found
 * by matching this process's pid against the list of running processes.
 */
package com.alritia.bo;

import android.app.ActivityManager;
import android.content.Context;

import com.eldetec.android.geek.GeekApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongIMBo {

	public static void connect(Context context, String token, RongIMClient.ConnectCallback callback) {
		if (GeekApplication.getPackage().equals(getCurProcessName(context))) {
			RongIM.connect(token, callback);
		}
	}
	public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Returns null when no entry matches the pid; connect then compares the package with null,
        // gets false and skips connecting.
        return null;
    }
}
