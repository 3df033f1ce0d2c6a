/*
 * Robolectric tests of the My tab, run against the test server. Each test logs a seeded user in
 * through TestSupport, starts the program with Launcher and opens the tab through startAtMy. It
 * then taps a row and checks what follows (screens, dialogs, toasts, intents) against values it
 * reads from the server itself. setUp clears the cached user and sets the appFirstStart flag
 * before any start, and tearDown closes the screens. startAtMy, tapOnMy, view and text are public
 * static, and PersonInfoTest reuses them.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.my.fragment.MyFragment;
import com.alritia.dialog.QRCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 18–22: the My tab, round avatars, settings, invite, team QR, discount code, customer service. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

    @Before
    public void setUp() throws Exception {
        // Clears the cached user so the login in the test decides who the program starts as, and
        // no user is carried over from an earlier test.
        UserCache.clean();
        // Set before the program starts, like in tapOnMy and the other test classes here.
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Logs mobile in, starts the program and opens the My tab once it shows the user; returns the launcher. */
    public static Launcher startAtMy(String mobile) throws Exception {
        // Logs in before Launcher.start, so the program comes up with the user already cached. The
        // nickname from that login is what the tab is expected to show once its data has arrived.
        String nickname = TestSupport.login(mobile, PASSWORD).getNickname();
        Launcher launcher = Launcher.start();
        launcher.last().findViewById(R.id.tab_my).performClick();
        // Runs the main-thread work queued by the tab click, such as the fragment change, before
        // the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the tab's nickname label matches, so callers get a tab that has loaded the
        // user and not one still showing its layout defaults.
        waitFor(() -> nickname.equals(text(launcher.last(), R.id.nickname)));
        return launcher;
    }

    /** Logs the user in, starts the program, opens the My tab and taps the row. */
    public static Launcher tapOnMy(String mobile, int row) throws Exception {
        // Sets the flag itself, so a caller from another class gets the same start as the tests
        // here, whose setUp already sets it.
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        Launcher launcher = startAtMy(mobile);
        // Uses view rather than findViewById, so on MainActivity the row inside the My tab is
        // tapped and not a home-tab view with the same id.
        view(launcher.last(), row).performClick();
        return launcher;
    }

    /** The number on a count badge, 0 when it is hidden. */
    private static int badge(Activity screen, int id) {
        // A GONE badge counts as 0 without parsing. Otherwise the text is trimmed and parsed, so "
        // 3 " gives 3, and text that is not a number fails the test with NumberFormatException.
        return view(screen, id).getVisibility() == View.GONE ? 0 : Integer.parseInt(text(screen, id).trim());
    }

    /** The view of that id on the screen; on MainActivity, in the My tab (the home tab has views of the same ids). */
    public static View view(Activity screen, int id) {
        // Only MainActivity hosts the tabs, so other screens go straight to the plain lookup
        // below.
        if (screen instanceof MainActivity) {
            for (Fragment tab : ((MainActivity) screen).getSupportFragmentManager().getFragments()) {
                // Takes the first MyFragment that already has a view. A MyFragment whose view is
                // null is skipped, and the search falls back to the whole activity.
                if (tab instanceof MyFragment && tab.getView() != null) return tab.getView().findViewById(id);
            }
        }
        // Reached for every other screen, and also when no My fragment has a view yet.
        return screen.findViewById(id);
    }

    public static String text(Activity screen, int id) {
        // The cast requires the id to name a TextView or a subclass such as a button; any other
        // view fails with ClassCastException.
        return ((TextView) view(screen, id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardShowsTheRoundAvatarRoleAndCounts() throws Exception {
        Launcher launcher = startAtMy(TestSupport.PONTIL);
        MainActivity main = (MainActivity) launcher.last();
        assertEquals("铁杆会员 · 2027-12-31", text(main, R.id.vip_txt));
        // The ring behind the avatar is shown for this user.
        assertEquals(View.VISIBLE, view(main, R.id.head_portrait_bg).getVisibility());
        assertEquals("带团队做工程，也讲课。", text(main, R.id.intro));
        // The badges show what the server counts for the user (the seeded pontil has bounties).
        com.alibaba.fastjson.JSONObject counts = JSON.parseObject(TestSupport.post("https://api.studio-app.example/user/my.htm",
                "accessToken", UserCache.getUser().getAccessToken())).getJSONObject("data");
        // Requires a nonzero count first, so the badge check below cannot pass just because both
        // sides are 0 on a hidden badge.
        assertTrue(counts.getIntValue("taskNum") > 0);
        assertEquals(counts.getIntValue("taskNum"), badge(main, R.id.proclamationNum));
        assertEquals(counts.getIntValue("orderNum"), badge(main, R.id.orderNum));
        assertEquals(counts.getIntValue("bookingNum"), badge(main, R.id.appointment_num));
        // The message count is shown as text rather than a badge: empty for 0, and in parentheses
        // otherwise, so 3 is shown as "(3)".
        assertEquals(counts.getIntValue("messageNum") == 0 ? "" : "(" + counts.getIntValue("messageNum") + ")", text(main, R.id.messageNum));
        assertEquals("pontil", UserCache.getUser().getRole());
        assertTrue(UserCache.getUser().getAccessToken().length() > 0);

        // The avatar is the server's picture, whole, with its corners rounded off.
        int colour;
        try (java.io.InputStream in = new URL("https://h5.example/img/avatar/4.png").openStream()) {
            // The reference colour is pixel (8, 8) of the picture read straight from the server,
            // not through the app.
            colour = BitmapFactory.decodeStream(in).getPixel(8, 8);
        }
        ImageView avatar = view(main, R.id.headPortrait).findViewById(R.id.image);
        // Polls because the picture loads asynchronously. The centre pixel (60, 60) of the 120 x
        // 120 drawing must show the picture's colour, which proves the whole picture is drawn.
        waitFor(() -> draw(avatar).getPixel(60, 60) == colour);
        // A fully transparent pixel at (2, 2), near the corner, is what shows that the corners are
        // cut away.
        assertEquals(0, Color.alpha(draw(avatar).getPixel(2, 2)));
    }

    /** The avatar as it shows at 120 x 120 pixels. */
    private static Bitmap draw(ImageView avatar) {
        // Measures and lays out at exactly 120 x 120, so the view can be drawn at a known size
        // whether or not a layout pass has run.
        avatar.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        avatar.layout(0, 0, 120, 120);
        // ARGB_8888 keeps the alpha channel that the corner check reads.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void settingsOpenQAndAAndAbout() throws Exception {
        Launcher launcher = startAtMy(TestSupport.STUDENT);
        launcher.last().findViewById(R.id.setting).performClick();
        Activity setting = launcher.follow();
        setting.findViewById(R.id.qAndA).performClick();
        // The Q&A row starts a screen with a title and url extra; the page itself is fetched from
        // that url and searched for a known question.
        Intent qa = launcher.started();
        assertEquals("Q&A", qa.getStringExtra("title"));
        assertTrue(TestSupport.fetch(qa.getStringExtra("url")).contains("包子是什么？"));

        setting.findViewById(R.id.about).performClick();
        // The about screen opened from the same settings screen shows the version label.
        assertEquals("版本: 1.0", text(launcher.follow(), R.id.version));
    }

    @Test
    public void inviteSharesTheInviteLink() throws Exception {
        Launcher launcher = startAtMy(TestSupport.FREE);
        // The cached user carries the invite link; inviting shares it through the wx button, and
        // success is seen only as the toast.
        assertEquals("https://h5.example/invite.htm?inviter=1", UserCache.getUser().getShareInvitedUrl());
        launcher.last().findViewById(R.id.invite).performClick();
        launcher.follow().findViewById(R.id.wx).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void organizationShowsTheTeamQRCode() throws Exception {
        Launcher launcher = startAtMy(TestSupport.PONTIL);
        launcher.last().findViewById(R.id.organization).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QRCodeDialog && dialog.isShowing());
        // The QR image is found as the first child of the cancel button's parent.
        ImageView code = (ImageView) ((ViewGroup) dialog.findViewById(R.id.cancel).getParent()).getChildAt(0);
        // The drawable must have been created from that mipmap resource, which shows the team's
        // code is displayed.
        assertEquals(R.mipmap.qr_code_rose, shadowOf(code.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wealthOpensTheDiscountCodeThatALongPressCopies() throws Exception {
        Launcher launcher = startAtMy(TestSupport.ORDINARY);
        launcher.last().findViewById(R.id.treasure).performClick();
        WebActivity wealth = launcher.follow();
        // The wealth page is fetched from the url the web screen loaded, and its native=1 link is
        // tapped as the page would, which opens the native screen.
        TestSupport.tap(wealth, TestSupport.link(TestSupport.fetch(TestSupport.loadedUrl(wealth)), "native=1"));
        Activity code = launcher.follow();
        assertTrue(code instanceof CodeActivity);
        // The discount code is read from the server, independently of the screen, to compare
        // against what the screen shows.
        com.alibaba.fastjson.JSONObject answer = JSON.parseObject(TestSupport.post("https://api.studio-app.example/my/discount_code.htm",
                "accessToken", UserCache.getUser().getAccessToken())).getJSONObject("data");
        String mine = answer.getString("discountCode");
        // Polls because the screen fills its label only after its own request returns.
        waitFor(() -> mine.equals(text(code, R.id.code)));
        assertEquals("减免" + answer.getString("discountFee") + "元", text(code, R.id.money));

        // A long press on the code copies it; both the clipboard's first item and the toast are
        // checked.
        code.findViewById(R.id.code).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceDialsAndSavesTheQRCode() throws Exception {
        // Mounted external storage is required for the save below to have somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = startAtMy(TestSupport.FREE);
        // Started through its static start method from the front screen, not from a row.
        ContactCustomerServiceActivity.startActivity(launcher.last());
        Activity service = launcher.follow();
        service.findViewById(R.id.call).performClick();
        Intent dial = launcher.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialing only opens the dialer with a tel: URI and places no call.
        assertEquals("tel:0000-00000000", dial.getDataString());

        File saved = new File(Environment.getExternalStorageDirectory(), "Download/qr_code_rose.png");
        // Deleted first, so a nonzero length afterwards shows that this tap wrote the file.
        saved.delete();
        service.findViewById(R.id.save).performClick();
        assertTrue(saved.length() > 0);
        assertEquals("保存成功，存储路径为：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
