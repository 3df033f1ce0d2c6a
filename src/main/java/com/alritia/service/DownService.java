/*
 * Downloads audio files one after another into FILE_CACHE, naming each file after the bean's key
 * with a .mp3 ending. Each start intent adds its AudioBean to a queue; start() takes the next
 * bean, and the download's finish or error callback calls start() again, so the chain walks the
 * queue until it is empty. After a finished download with a non-empty key, the file path goes to
 * AudioCache and the bean is saved to the database.
 */
package com.alritia.service;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.utils.PrintUtil;
import com.socks.library.KLog;
import com.alritia.cache.AudioCache;
import com.alritia.dao.AudioBeanDao;
import com.alritia.entity.AudioBean;
import com.alritia.utils.DBManager;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import pub.devrel.easypermissions.EasyPermissions;

public class DownService extends IntentService implements EasyPermissions.PermissionCallbacks {

    //存储权限请求码
    public static final int REQUEST_PERMISSION_STORAGE = 101;
    //文件存储路径
    public static String FILE_CACHE = Environment.getExternalStorageDirectory() + "/" + "Rose/";

    /**
     * Created in onCreate; poll() returns null once it is empty, which ends the download chain.
     */
    private Queue<AudioBean> queue;

    public DownService() {
        super("DownService");
    }

    /**
     * Returns true only when both storage permissions are held; otherwise it asks for them with
     * REQUEST_PERMISSION_STORAGE and returns false, and the answer goes to the given activity.
     */
    public static boolean checkPermission(Activity mActivity) {
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(mActivity, "ROSE需要使用存储权限下载音频，您是否同意？", REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * The bean travels under the "audioBean" extra that onHandleIntent reads; the result is always
     * true.
     */
    public static boolean actionStart(Activity context, AudioBean bean) {
        Intent intent = new Intent(context, DownService.class);
        intent.putExtra("audioBean", bean);
        context.startService(intent);
        return true;
    }

    /**
     * Set by start(); once it is true, onHandleIntent only queues the bean and leaves the running
     * chain to reach it.
     */
    private boolean isWord = false;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = new LinkedBlockingQueue<>();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService runs this on a worker thread, one intent at a time; a null intent or
        // missing bean adds nothing.
        if (intent != null) {
            AudioBean bean = (AudioBean) intent.getSerializableExtra("audioBean");
            if (bean != null) {
                queue.offer(bean);
            }
        }
        if (!isWord) {
            start();
        }
    }


    private void start() {
        isWord = true;
        final AudioBean poll = queue.poll();
        if (poll != null) {
            GeekHttp.downFile(poll.getAudioFile(), FILE_CACHE, poll.getKey() + ".mp3", new DownloadListener() {
                @Override
                public void onDownloadError(int what, Exception exception) {
                    // A failed bean is logged and dropped, not re-queued; the chain moves on to
                    // the next one.
                    KLog.d(exception.toString());
                    start();
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    KLog.d(poll == null);
                }

                @Override
                public void onProgress(int what, int progress, long fileCount) {

                }

                @Override
                public void onFinish(int what, String filePath) {
                    // With an empty key nothing is recorded, but the chain still continues below.
                    if (!TextUtils.isEmpty(poll.getKey())) {
                        AudioCache.setDownInfo(poll.getKey(), filePath);
                        // Looks up a stored bean by id: unique() gives the match or null, so a new
                        // id is inserted and a known one is updated with the downloaded bean.
                        AudioBean bean = DBManager.getInstance().getDaoSession().getAudioBeanDao().queryBuilder().where(AudioBeanDao.Properties.Id.eq(poll.getId())).unique();
                        if (bean == null) {
                            DBManager.getInstance().getDaoSession().getAudioBeanDao().insert(poll);
                        } else {
                            DBManager.getInstance().getDaoSession().getAudioBeanDao().update(poll);
                        }
                    }
                    start();
                }

                @Override
                public void onCancel(int what) {
                    KLog.d(poll == null);
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PrintUtil.toastMakeText("权限请求失败，请前往系统设置开启权限");
    }


    /**
     * EasyPermissions turns the result into a call to onPermissionsGranted or onPermissionsDenied
     * on this object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
