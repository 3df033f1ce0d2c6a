/*
 * Robolectric tests that drive the account screens by clicking views and following the intents
 * they start through Launcher, with the server's answers checked. The flows covered are guide, log
 * in, register, membership choice, profile with avatar upload, password reset, log out and expired
 * token. Each test starts logged out with the server running. Each test finishes its screens
 * afterwards so that late answers do not reach the next test. Side checks go to the server
 * directly with post and fetch, and SMS codes are read from its log.
 */
package com.alritia.control.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.alritia.Gallery;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.my.SettingActivity;
import com.alritia.control.welcome.GuideActivity;
import com.eldetec.android.oss.views.UploadSingleView;
import com.eldetec.android.photoview.PhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.smsCode;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2–9: guide, log in, register, membership type, profile, reset password, log out, expired token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Clearing the cached user first makes every test start logged out, whatever an earlier
        // test left.
        UserCache.clean();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Finishes all screens and cancels pending requests. An answer still on its way would
        // otherwise reach this test's screens while the next test runs.
        TestSupport.closeScreens();
    }

    /** Starts the program after its first start, without a cached user: it shows LoginActivity. */
    private Launcher startAtLogin() throws Exception {
        // appFirstStart set to true skips GuideActivity; left unset, the start stops on the guide.
        // Without a cached user, the start then ends at LoginActivity.
        Storage.setBooleanValue(application, "appFirstStart", true);
        Launcher launcher = Launcher.start();
        assertTrue(launcher.last() instanceof LoginActivity);
        return launcher;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void guideLeadsToLoginWithoutUserAndToMainWithOne() throws Exception {
        // Nothing sets appFirstStart here, so the start stops at GuideActivity.
        Launcher launcher = Launcher.start();
        // On the page before the last one, the guide stays.
        ViewPager pager = launcher.last().findViewById(R.id.pager);
        // getCount() - 2 is the page before the last, e.g. index 2 of 4 pages. Jumping there
        // without animation must not make the guide move on.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2, false);
        // started() lets the looper run for up to five seconds and finds no new screen.
        assertNull(launcher.started());
        swipeToTheEnd((GuideActivity) launcher.last());
        assertTrue(launcher.follow() instanceof LoginActivity);

        // Logs in through the server and caches the user before the second start. With
        // appFirstStart false the guide shows again, and from it a cached user reaches
        // MainActivity instead of LoginActivity.
        TestSupport.login(TestSupport.ORDINARY, PASSWORD);
        Storage.setBooleanValue(application, "appFirstStart", false);
        launcher = Launcher.start();
        swipeToTheEnd((GuideActivity) launcher.last());
        assertTrue(launcher.follow() instanceof MainActivity);
    }

    /** Swipes page by page to the last one. */
    private static void swipeToTheEnd(GuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.pager);
        // Goes through every page from 1 to count-1, ending on the last.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            // Idling after each page lets the pager's change callbacks run before the next move.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginWithSeededUserOpensMain() throws Exception {
        // A stored client_id is present before the start, so the login runs with one.
        Storage.setStringValue(application, "client_id", "cid-of-this-device");
        Launcher launcher = startAtLogin();
        Activity login = launcher.last();
        type(login, R.id.inputMobile, TestSupport.PONTIL);
        type(login, R.id.inputPassword, PASSWORD);
        login.findViewById(R.id.login).performClick();

        // follow waits for the server's answer and opens the screen the login starts.
        assertTrue(launcher.follow() instanceof MainActivity);
        assertEquals("pontil", UserCache.getUser().getRole());
        assertEquals("张掌柜", UserCache.getUser().getNickname());
        // The login screen finishes itself once it has opened MainActivity.
        assertTrue(login.isFinishing());
        // The token is a live one: the server answers a call made with it.
        assertTrue(post("https://api.studio-app.example/user/register_update.htm", "accessToken",
                UserCache.getUser().getAccessToken()).contains("请输入昵称"));
    }

    @Test
    public void loginRefusesWrongPasswordAndBadMobile() throws Exception {
        Launcher launcher = startAtLogin();
        Activity login = launcher.last();
        type(login, R.id.inputMobile, TestSupport.ORDINARY);
        type(login, R.id.inputPassword, "wrongPassword1");
        login.findViewById(R.id.login).performClick();
        // toast runs the looper for up to 30 s until the server's refusal shows.
        toast("手机号或密码错误");
        // A refused login opens no screen and caches no user.
        assertNull(launcher.started());
        assertNull(UserCache.getUser());

        // Empty and malformed mobiles are refused before any request. Their toasts are read right
        // after the click, with no waiting.
        type(login, R.id.inputMobile, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits that do not start with 1: the length alone does not make it accepted.
        type(login, R.id.inputMobile, "23800000002");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(launcher.started());
    }

    /** Fills RegisterActivity, gets the code that the server logged, and registers. */
    private static void register(Activity register, String mobile) throws Exception {
        type(register, R.id.inputMobile, mobile);
        // The code must be reported sent before smsCode reads the server log. Otherwise the log
        // holds no code for this mobile and smsCode fails the test.
        register.findViewById(R.id.getCode).performClick();
        toast("发送成功");
        type(register, R.id.inputCode, smsCode(mobile, "signup"));
        type(register, R.id.inputPassword, PASSWORD);
        ((CheckBox) register.findViewById(R.id.agreement)).setChecked(true);
        register.findViewById(R.id.confirm).performClick();
    }

    private static String newMobile() {
        // 137 plus eight random digits, zero-padded: a random value of 0.01234567 gives 1234567,
        // which becomes 13701234567. Seeded users start with 138 and TestSupport.newUser uses 139.
        return "137" + String.format("%08d", (long) (Math.random() * 1e8));
    }

    @Test
    public void registerFromLoginMakesAFreeUserUntilPaidAndOpensProfile() throws Exception {
        Launcher launcher = startAtLogin();
        launcher.last().findViewById(R.id.register).performClick();
        Activity register = launcher.follow();

        // The agreement link starts a screen with a bundled asset page. started() only reads the
        // intent, so the register screen stays in front.
        register.findViewById(R.id.userProtocol).performClick();
        Intent agreement = launcher.started();
        assertEquals("file:///android_asset/agreement.html", agreement.getStringExtra("url"));

        String mobile = newMobile();
        register(register, mobile);
        Activity profile = launcher.follow();
        // The plain register route hands role ordinary to the profile screen, while the new
        // account itself stays free.
        assertTrue(profile instanceof PerfectionInfoActivity);
        assertEquals("ordinary", profile.getIntent().getStringExtra("role"));
        // Without a paid member order the new user is 路人甲, whom members-only lecture 101 refuses.
        assertEquals("free", UserCache.getUser().getRole());
        assertTrue(TestSupport.fetch("https://api.vod-app.example/video/play.htm?id=101&accessToken=" + UserCache.getUser().getAccessToken())
                .contains("reason=invisible"));
        // The new account logs in with its password.
        assertTrue(post("https://api.appbackend.example/account/login.htm", "mobileNo", mobile, "password", PASSWORD).contains("\"10000\""));
    }

    @Test
    public void registerRefusesKnownMobileAndWrongCode() throws Exception {
        Launcher launcher = startAtLogin();
        launcher.last().findViewById(R.id.register).performClick();
        Activity register = launcher.follow();

        // A seeded mobile is refused when a code is asked for.
        type(register, R.id.inputMobile, TestSupport.FREE);
        register.findViewById(R.id.getCode).performClick();
        toast("该手机号已注册");

        String mobile = newMobile();
        type(register, R.id.inputMobile, mobile);
        register.findViewById(R.id.getCode).performClick();
        toast("发送成功");
        String code = smsCode(mobile, "signup");
        // Picks a six-digit code that cannot match the sent one: 000000, or 111111 when the sent
        // code happens to be 000000.
        type(register, R.id.inputCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.inputPassword, PASSWORD);
        ((CheckBox) register.findViewById(R.id.agreement)).setChecked(true);
        register.findViewById(R.id.confirm).performClick();
        toast("验证码错误");
        // A wrong code opens no screen and caches no user.
        assertNull(launcher.started());
        assertNull(UserCache.getUser());
    }

    @Test
    public void selectionStatusKeepsTheChosenTypeForItsOrderAndShowsMemberSystem() throws Exception {
        Launcher launcher = startAtLogin();
        // The login screen serves as context, and follow picks up the intent that startIntent
        // started.
        SelectionStatusActivity.startIntent(launcher.last());
        Activity selection = launcher.follow();

        selection.findViewById(R.id.vipPresentation).performClick();
        Intent memberSystem = launcher.started();
        assertEquals("会员体系", memberSystem.getStringExtra("title"));
        // The member-system page is fetched from its URL and must mention the student membership.
        assertTrue(TestSupport.fetch(memberSystem.getStringExtra("url")).contains("学生会员"));

        selection.findViewById(R.id.studentUser).performClick();
        Activity register = launcher.follow();
        assertEquals(RegisterActivity.STUDENT_USER, register.getIntent().getIntExtra(RegisterActivity.USER_STATUS, 0));
        // School, faculty and grade are filled before registering, so they go with the sign-up.
        type(register, R.id.inputSchool, "同济大学");
        type(register, R.id.inputFaculty, "建筑学");
        type(register, R.id.inputGrade, "2025级");
        register(register, newMobile());
        PerfectionInfoActivity profile = launcher.follow();
        // The account stays free until paid, but the school entered at sign-up is kept.
        assertEquals("free", UserCache.getUser().getRole());
        assertEquals("同济大学", UserCache.getUser().getSchool());
        // Skipped, the profile leads to the order of the type chosen at sign-up, with the school.
        profile.findViewById(R.id.more).performClick();
        String order = TestSupport.fetch(launcher.started().getStringExtra("url"));
        // The order page joins school, faculty and grade with spaces; the page text is the failure
        // message.
        assertTrue(order, order.contains("学生会员") && order.contains("同济大学 建筑学 2025级"));
    }

    @Test
    public void profileAfterSignUpUploadsTheAvatarAndSavesIt() throws Exception {
        byte[] picture = "a picture from the gallery".getBytes("UTF-8");
        // Storage is placed where PhotoActivity keeps its crops before the picture is written, so
        // the gallery file and the crop output share one storage root.
        TestSupport.storageOf(PhotoActivity.class);
        // Put before the start, so PhotoActivity lists this picture when it opens.
        Gallery.put(picture);
        Launcher launcher = startAtLogin();
        launcher.last().findViewById(R.id.register).performClick();
        register(launcher.follow(), newMobile());
        PerfectionInfoActivity profile = launcher.follow();

        profile.findViewById(R.id.headPortrait).performClick();
        PhotoActivity photos = launcher.follow();
        GridView grid = photos.findViewById(R.id.grid_view);
        // The first tile is the camera, the picture comes next; it goes to the system's crop.
        grid.performItemClick(null, 1, 1);
        Intent crop = launcher.started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Plays the system crop: writes the picture's bytes to the Uri the crop intent names as
        // EXTRA_OUTPUT.
        try (OutputStream out = photos.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        // The result goes to PhotoActivity directly rather than through Launcher.answer, because
        // started() has already taken the crop intent and answer would find none.
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // back requires PhotoActivity to have finished after the crop result, and hands its result
        // to the same profile instance.
        assertSame(profile, launcher.back());

        UploadSingleView avatar = profile.findViewById(R.id.headPortrait);
        // The upload starts from that result, and toast waits for its answer.
        toast("上传成功");
        // Reading the uploaded object back gives the gallery picture's bytes, so the crop output
        // is what was uploaded.
        assertTrue(TestSupport.fetch("https://img-alritia.oss-cn-shanghai.aliyuncs.com/" + avatar.getImageUrl()).equals("a picture from the gallery"));
        type(profile, R.id.inputNickname, "新来的");
        ((RadioGroup) profile.findViewById(R.id.sexGroup)).check(R.id.sexFemale);
        type(profile, R.id.inputIntro, "你好");
        profile.findViewById(R.id.confirm).performClick();

        // Any role but free goes on to pay for the membership.
        Intent payment = launcher.started();
        // The profile was opened with role ordinary, so confirm goes on to a payment page and not
        // to MainActivity.
        assertEquals("支付订单", payment.getStringExtra("title"));
        assertTrue(payment.getStringExtra("url").contains("/buy_member/create_record.htm"));
        // Nickname, sex and avatar are saved in the cached user, while the role stays free since
        // nothing is paid yet.
        assertEquals("新来的", UserCache.getUser().getNickname());
        assertEquals("female", UserCache.getUser().getSex());
        assertEquals("https://img-alritia.oss-cn-shanghai.aliyuncs.com/" + avatar.getImageUrl(), UserCache.getUser().getAvatarUrl());
        assertEquals("free", UserCache.getUser().getRole());
    }

    @Test
    public void skippingTheProfileOfAFreeUserOpensMain() throws Exception {
        Launcher launcher = startAtLogin();
        SelectionStatusActivity.startIntent(launcher.last());
        launcher.follow().findViewById(R.id.freeUser).performClick();
        register(launcher.follow(), newMobile());
        PerfectionInfoActivity profile = launcher.follow();

        profile.findViewById(R.id.confirm).performClick();
        // Confirm without an avatar is refused on the spot; the toast is read with no waiting.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        // For a free user, skipping the profile opens MainActivity. The student in the membership
        // test was led to an order instead.
        profile.findViewById(R.id.more).performClick();
        assertTrue(launcher.follow() instanceof MainActivity);
        assertEquals("free", UserCache.getUser().getRole());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        // A fresh user, so changing the password leaves the seeded accounts as they are.
        String mobile = TestSupport.newUser("free");
        Launcher launcher = startAtLogin();
        launcher.last().findViewById(R.id.forget).performClick();
        Activity forget = launcher.follow();

        // A new random mobile is not registered, and the code request is refused.
        type(forget, R.id.inputMobile, newMobile());
        forget.findViewById(R.id.getCode).performClick();
        toast("该手机号未注册");

        type(forget, R.id.inputMobile, mobile);
        forget.findViewById(R.id.getCode).performClick();
        toast("发送成功");
        // The reset code is logged under type fetchPwd, apart from signup codes.
        type(forget, R.id.inputCode, smsCode(mobile, "fetchPwd"));
        type(forget, R.id.inputPassword, "newPassword2026");
        forget.findViewById(R.id.confirm).performClick();
        toast("修改成功");
        // The reset screen closes itself after a successful change.
        assertTrue(forget.isFinishing());

        // The old password is now refused by the server.
        assertTrue(post("https://api.appbackend.example/account/login.htm", "mobileNo", mobile, "password", PASSWORD).contains("手机号或密码错误"));
        // login fails the test unless the new password is accepted.
        TestSupport.login(mobile, "newPassword2026");
    }

    @Test
    public void logoutKillsTheTokenAndOpensLogin() throws Exception {
        // Logged in and past the first start, so the launch ends at MainActivity.
        Storage.setBooleanValue(application, "appFirstStart", true);
        String token = TestSupport.login(TestSupport.STUDENT, PASSWORD).getAccessToken();
        Launcher launcher = Launcher.start();
        MainActivity main = (MainActivity) launcher.last();
        main.findViewById(R.id.tab_my).performClick();
        // Idling lets the tab switch show the page that holds the setting view before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = launcher.follow();
        setting.findViewById(R.id.logOut).performClick();
        // LogoutDialog: 确定
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        // Confirming the dialog clears the user and leads to LoginActivity.
        assertTrue(launcher.follow() instanceof LoginActivity);
        assertNull(UserCache.getUser());
        // The server now answers the old token with 10002, where before logout it accepted the
        // token.
        assertTrue(post("https://api.studio-app.example/user/register_update.htm", "accessToken", token).contains("\"10002\""));
    }

    @Test
    public void expiredTokenClearsTheUserAndOpensLogin() throws Exception {
        Storage.setBooleanValue(application, "appFirstStart", true);
        String token = TestSupport.login(TestSupport.FREE, PASSWORD).getAccessToken();
        // The token dies elsewhere (a logout on another device).
        post("https://api.appbackend.example/account/logout.htm", "accessToken", token);

        Launcher launcher = Launcher.start();
        // The start opens MainActivity with the cached user. When the server rejects the token,
        // the app moves on to LoginActivity.
        assertTrue(launcher.last() instanceof LoginActivity);
        // startsWith allows further screens after these three; the path is the failure message.
        assertTrue(launcher.path(), launcher.path().startsWith("WelcomeActivity MainActivity LoginActivity"));
        // Read with no waiting, since Launcher.start has already run the looper until no further
        // screen opened.
        assertEquals("账户已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(UserCache.getUser());
    }
}
