/*
 * Exercises the update flow that the init data announces. With a user logged in and storage
 * mounted at target/sdcard, launching shows an UpdateDialog with the new version's text. "Update"
 * starts UpdateService, which posts notification 1001 and downloads to rose.apk under
 * UpdateService.FILEPATH. A file signed like the installed program is handed to the installer
 * through a content URI. A file signed otherwise gives a toast, is deleted and is not installed.
 * Cancelling, a failed download and a restart without an intent are also covered, and each path
 * that ends the download must remove notification 1001.
 */
package com.alritia.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 74: the newer version that the init data announces, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Set in setUp, and used for system services and for the package-manager and service shadows.
     */
    private Application application;
    /** Where UpdateService downloads the app file. */
    private File apk;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        // Set before login and before each Launcher.start(), as in PushTest.
        Storage.setBooleanValue(application, "appFirstStart", true);
        // Logged in here, so the launcher's path goes straight from WelcomeActivity to
        // MainActivity.
        TestSupport.login(TestSupport.ORDINARY, TestSupport.PASSWORD);
        // The device's storage, mounted and in one place: Robolectric gives each test a new one, while
        // UpdateService.FILEPATH and FileProvider's roots are kept for the life of the process.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.storageAt(Paths.get("target/sdcard").toAbsolutePath());
        // Because FILEPATH lasts for the whole process, every test in the class checks this same
        // file.
        apk = new File(UpdateService.FILEPATH, "rose.apk");
        // Removes a file an earlier test left, so waiting on apk::exists waits for this test's
        // download; a false result when no file exists is ignored.
        apk.delete();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** The UpdateDialog that MainActivity shows at the start. */
    private static Dialog updateDialog(Launcher launcher) {
        // Also checks that no login or other screen came between the welcome screen and
        // MainActivity.
        assertEquals("WelcomeActivity MainActivity", launcher.path());
        // All shown dialogs are searched, not just the latest one, since another dialog may have
        // been shown after the UpdateDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) return dialog;
        }
        throw new AssertionError("no UpdateDialog");
    }

    /** The next service that the program started of that type, or null. */
    private Intent startedService(Class<?> type) {
        // Drains the recorded starts, so any other service started before the match is consumed;
        // returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    /**
     * "Update": UpdateService starts, as Android would start it, shows its progress notification
     * and downloads the file.
     */
    private NotificationManager update(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        Intent service = startedService(UpdateService.class);
        // The dialog passes the download address from the init data to the service under the "URL"
        // extra.
        assertEquals(InitCache.getInit().getAndroidDownload(), service.getStringExtra("URL"));
        // Flags 0 and start id 1, as for a first start by Android.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1001 is the download's progress notification and must be up as soon as the
        // service starts.
        assertNotNull(shadowOf(notifications).getNotification(1001));
        // Returns once the file exists at the path that setUp emptied.
        TestSupport.waitFor(apk::exists);
        return notifications;
    }

    @Test
    public void updateDownloadsTheAnnouncedFileAndOpensTheInstaller() throws Exception {
        Launcher launcher = Launcher.start();
        Dialog dialog = updateDialog(launcher);
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("推送消息可直接打开对应页面；修复了一些问题。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        NotificationManager notifications = update(dialog);
        // Robolectric's package manager reads no certificate from a file: as a device would, it is
        // told that the installed program and the file it downloads are signed alike.
        PackageManager packages = application.getPackageManager();
        // The same Signature object goes to both the installed package and the downloaded file, so
        // the app's comparison of the two finds a match.
        Signature certificate = new Signature("a1b2c3d4");
        shadowOf(packages).getInternalMutablePackageInfo(application.getPackageName()).signatures = new Signature[]{certificate};
        PackageInfo archive = new PackageInfo();
        archive.packageName = application.getPackageName();
        archive.signatures = new Signature[]{certificate};
        // The archive info is keyed by the file's absolute path, so a lookup of the downloaded
        // file's path returns it.
        shadowOf(packages).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        Intent installer = launcher.started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.alritia.provider/update/rose.apk", installer.getData().toString());
        // The installer can open the content URI only with this read grant.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file on disk must be byte for byte what the server serves at the announced address.
        assertArrayEquals(served(InitCache.getInit().getAndroidDownload()), Files.readAllBytes(apk.toPath()));
        // After a successful download, the progress notification is gone.
        assertNull(shadowOf(notifications).getNotification(1001));
    }

    /**
     * Reads the whole response in 8192-byte chunks until read returns -1, and closes the stream
     * through try-with-resources.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }

    @Test
    public void cancelKeepsTheProgramAndAFileNotSignedAsItIsNotInstalled() throws Exception {
        Launcher launcher = Launcher.start();
        Dialog dialog = updateDialog(launcher);
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling starts no UpdateService at all, and MainActivity stays open and is not
        // finishing.
        assertNull(startedService(UpdateService.class));
        assertFalse(launcher.last().isFinishing());
        assertTrue(launcher.last() instanceof MainActivity);

        launcher = Launcher.start();
        // No signatures are set on this run, so the downloaded file fails the check.
        NotificationManager notifications = update(updateDialog(launcher));
        assertNull(launcher.started());
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // A file that fails the check is deleted, not left on storage.
        assertFalse(apk.exists());
        assertNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void aFailedDownloadOrARestartWithoutItsIntentTakesTheNotificationAway() throws Exception {
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The server has no file at this address, so the download fails.
        Intent missing = new Intent(application, UpdateService.class).putExtra("URL", "https://api.app.example/no-such.apk");
        Robolectric.buildService(UpdateService.class, missing).create().startCommand(0, 1);
        assertNotNull(shadowOf(notifications).getNotification(1001));
        // The failure is reported by this toast, which comes before the notification check.
        TestSupport.toast("下载失败");
        assertNull(shadowOf(notifications).getNotification(1001));

        // Android starts a sticky service that it killed mid-download again with no intent; the
        // download's notification is still up.
        notifications.notify(1001, new Notification());
        // onStartCommand is called directly because startCommand would pass the controller's
        // intent; this way the null intent of a sticky restart reaches the service, with start id
        // 2.
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 2);
        assertNull(shadowOf(notifications).getNotification(1001));
    }
}
