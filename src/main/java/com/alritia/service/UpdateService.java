/*
 * Downloads an app update from the URL in the "URL" extra to FILEPATH as rose.apk and shows
 * progress in an ongoing notification, id 1001, drawn from a custom RemoteViews layout. The
 * download listener shares the manager, notification and rViews fields with startUpdateAPP,
 * updating the views and re-posting the notification on each progress call. A second after the
 * download finishes, the APK is checked against this app's package name and signatures and is
 * either deleted or handed to the system installer. A download error, a failed check and a
 * launched install each cancel notification 1001 and stop the service.
 */
package com.alritia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.eldetec.android.geek.utils.PrintUtil;
import com.alritia.R;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service {

    /**
     * External storage root plus rose/; startUpdateAPP creates the folder if it is absent.
     */
    public static final String FILEPATH = Environment.getExternalStorageDirectory()+"/rose/";
    private NotificationManager manager;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private RemoteViews rViews;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            // Restarted after the process was killed mid-download: there is no URL to go on with,
            // and that download's notification is still up.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
            stopSelf();
            return START_NOT_STICKY;
        }
        startUpdateAPP(intent.getStringExtra("URL"));
        // The base Service returns START_STICKY for current target SDKs, so the system may restart
        // the service with a null intent, handled above.
        return super.onStartCommand(intent, flags, startId);
    }





    public void startUpdateAPP(final String url) {

        Log.e("tag","开始下载");
        // Without mounted storage the service stops itself.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            PrintUtil.toastMakeText("没有安装存储卡，无法下载更新");
            stopSelf();
            return;
        }
        manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        String title = "下载"+getString(R.string.app_name);
        rViews = new RemoteViews(getPackageName(), R.layout.view_updateversion);
        rViews.setImageViewResource(R.id.logo,R.mipmap.app_logo);
        rViews.setTextViewText(R.id.title,title);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,new Intent(),0);
        builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.app_logo);
        builder.setContentTitle(title);
        builder.setContentText(title);
        builder.setTicker(title);

        notification = builder.build();
        // The custom layout replaces the standard content, and the ongoing flag keeps the user
        // from swiping the entry away while the download runs.
        notification.contentView = rViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // Posted before the download starts; later notify calls reuse id 1001, so they update this
        // one entry instead of adding new ones.
        manager.notify(1001, notification);

        File file = new File(FILEPATH);
        if(!file.exists()){
            file.mkdirs();
        }

        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, RequestMethod.GET, FILEPATH, "rose.apk", false, true);
        // The 0 passed here is the what value each callback receives as its first argument.
        NoHttp.newDownloadQueue().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int i, Exception e) {
                // On error the notification is removed and the service stops; no retry is made.
                PrintUtil.toastMakeText("下载失败");
                manager.cancel(1001);
                stopSelf();
            }

            @Override
            public void onStart(int i, boolean b, long l, Headers headers, long l1) {

            }

            @Override
            public void onProgress(int i, int i1, long l) {
                // The code treats i1 as a percentage drawn against a max of 100: at 42 the bar is
                // 42 of 100 filled and the text shows 42%.
                rViews.setProgressBar(R.id.upadte_bar,100,i1,false);
                rViews.setTextViewText(R.id.update_progress,"下载 "+i1+"%");
                // contentView and flags are set again before each notify so the posted
                // notification carries the updated views and stays ongoing.
                notification.contentView = rViews;
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                manager.notify(1001, notification);
            }

            @Override
            public void onFinish(int i, final String s) {

                rViews.setProgressBar(R.id.upadte_bar,100,100,false);
                rViews.setTextViewText(R.id.update_progress,"下载完成");
                notification.contentView = rViews;

                manager.notify(1001, notification);

                // The install step runs 1000 ms after the final notify, before the check and
                // launch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A package that fails the check is deleted and never offered to the
                        // installer.
                        if (!isSignedAsThisApp(s)) {
                            new File(s).delete();
                            PrintUtil.toastMakeText("安装包校验失败");
                            manager.cancel(1001);
                            stopSelf();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 24 a file:// Uri may not leave the app: the installer reads the
                        // file through the app's FileProvider, with a read grant.
                        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(UpdateService.this, "com.alritia.provider", new File(s)) : Uri.fromFile(new File(s));
                        // Lets the installer read the FileProvider Uri used on API 24 and up.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);

                        manager.cancel(1001);
                        stopSelf();
                    }
                },1000);

            }

            @Override
            public void onCancel(int i) {

            }
        });


    }

    /**
     * Returns true only when the APK parses, both signature sets are present, the package names
     * match and the signature arrays are equal element by element in the same order; a missing
     * installed package gives false.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An unparsable file gives a null archive, so a corrupt or partial download fails here
            // instead of throwing.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
