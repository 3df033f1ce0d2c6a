/*
 * Robolectric tests for the live notice screen and the screens around it: following a live, the
 * lecturer, venue and paged message list with reply, like and delete, booking a seat with the
 * form's checks, the waiting list and leave, the membership prompt for a free user, the per-row
 * booking on the list of upcoming lives, and the venue picture. Each test logs in with start,
 * opens its screen through that screen's static starter with launcher.last() as context, drives
 * the real views, and then confirms the outcome by posting to the backend. post prefixes API and
 * parses the reply with fastjson. newToken lets a test act as extra users on the server only,
 * leaving the app's cached user unchanged.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.reward.BigImagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54–56, 58, 76: follow a live, live notice and its messages, book a seat and ask for leave, upcoming lives, venue picture. */
@RunWith(RobolectricTestRunner.class)
public class LiveNoticeTest {

    /**
     * The base address that post puts in front of each path.
     */
    private static final String API = "https://api.appbackend.example";
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        // The server is started before any test logs in, since start logs in against it.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    private static Launcher start(String mobile) throws Exception {
        // Unlike HomeTest.startAs, this does not check which screen ends on top; the tests only
        // use launcher.last() as a context to start from.
        TestSupport.login(mobile, PASSWORD);
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        return Launcher.start();
    }

    /** The live's notice, opened by its static start as the home banner (liveHerald) and the push route do. */
    private static LiveNoticeActivity notice(Launcher launcher, int liveId, String title) throws Exception {
        // launcher.last() only serves as the context for the static starter.
        LiveNoticeActivity.startActivity(launcher.last(), liveId);
        LiveNoticeActivity notice = launcher.follow();
        // The title is filled once the notice's data has arrived, so waiting for it means the
        // screen has loaded before the test reads it.
        waitFor(() -> title.equals(text(notice, R.id.title)));
        return notice;
    }

    private static String text(Activity screen, int id) {
        // Looking ids up from the decor view finds views anywhere in the window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Adapter rows(ListView list) {
        // Lists here carry header or footer views, so getAdapter returns a HeaderViewListAdapter;
        // unwrapping it counts positions from the first message, not the header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        // A new row view is built on each call, so it reflects the current data after any change.
        return rows(list).getView(position, null, list);
    }

    private static Dialog dialog(String content) throws Exception {
        // The instanceof check lets a dialog without a TextView named content be passed over
        // instead of throwing; the wait ends only on a showing dialog with exactly this text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView
                && content.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static JSONObject post(String path, String... pairs) throws Exception {
        // pairs are alternating names and values, as TestSupport.post takes them.
        return JSON.parseObject(TestSupport.post(API + path, pairs));
    }

    /** Logs a new user in on the server only; returns its token. */
    private static String newToken() throws Exception {
        // The new user logs in on the server only, and its token is read from data.accessToken.
        return post("/account/login.htm", "mobileNo", TestSupport.newUser("ordinary"), "password", PASSWORD)
                .getJSONObject("data").getString("accessToken");
    }

    @Test
    public void followLiveFromItsNotice() throws Exception {
        // A new account has not followed live 304, so the first label is 关注.
        LiveNoticeActivity notice = notice(start(TestSupport.newUser("ordinary")), 304, "现场课：吊顶与石膏线");
        assertEquals("关注", text(notice, R.id.concern));
        notice.findViewById(R.id.concern).performClick();
        waitFor(() -> "已关注".equals(text(notice, R.id.concern)));
        // The server's own notice detail confirms the follow.
        String detail = TestSupport.post(API + "/video_live/notice_detail.htm", "accessToken", UserCache.getUser().getAccessToken(), "videoId", "304");
        assertEquals("y", JSON.parseObject(detail).getJSONObject("data").getString("isSubScribe"));
        // In this test the second tap needs no confirmation before the label returns to 关注.
        notice.findViewById(R.id.concern).performClick();
        waitFor(() -> "关注".equals(text(notice, R.id.concern)));
    }

    @Test
    public void liveNoticeMessagesLecturerAndVenue() throws Exception {
        // A new student account is used.
        Launcher launcher = start(TestSupport.newUser("student"));
        LiveNoticeActivity notice = notice(launcher, 304, "现场课：吊顶与石膏线");
        assertEquals("张掌柜", text(notice, R.id.name));
        assertEquals("上海市浦东新区张杨路 500 号 12 楼", text(notice, R.id.address));
        ListView list = notice.findViewById(R.id.load_more_list);
        // The first page holds 5 messages.
        assertEquals(5, rows(list).getCount());
        assertEquals("会有回放吗？", text(row(list, 0), R.id.content));

        // Scrolled to the end, the next page of messages comes.
        list.setSelection(list.getCount() - 1);
        // Lets the selection settle before the scroll state is reported.
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is taken from ListView's mOnScrollListener field and told the list
        // came to rest while the last row is selected.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Advances the looper 2 s so the delayed load of the next page can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next page brings one more message, 5 + 1 = 6.
        waitFor(() -> rows(list).getCount() == 6);
        assertEquals("请问现场需要带工具吗？", text(row(list, 5), R.id.content));

        // A reply to 李同学's message, then a like and deleting one's own message.
        row(list, 1).findViewById(R.id.main_layout).performClick();
        // Tapping a row makes the input a reply to that row's author, which the hint shows.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = notice.findViewById(R.id.input_message);
        assertEquals("回复 李同学: ", input.getHint().toString());
        input.setText("带卷尺就行");
        notice.findViewById(R.id.send).performClick();
        // After sending, the list is back to 5 rows with the new reply at the top.
        waitFor(() -> rows(list).getCount() == 5 && "回复 李同学: 带卷尺就行".equals(text(row(list, 0), R.id.message)));
        // The delete button shows only on the user's own message; row 1 belongs to someone else.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.delete).getVisibility());

        // The like count is read before the tap so the next step can expect one more.
        String likes = text(row(list, 1), R.id.praise_num);
        row(list, 1).findViewById(R.id.praise_layout).performClick();
        waitFor(() -> String.valueOf(Integer.parseInt(likes) + 1).equals(text(row(list, 1), R.id.praise_num)));

        // Deleting the new reply brings the message that was first before back to row 0.
        row(list, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> "会有回放吗？".equals(text(row(list, 0), R.id.content)));
        // The server's first page shows the higher like count, so the like was stored and not only
        // displayed.
        assertTrue(TestSupport.post(API + "/live_message/list.htm", "accessToken", UserCache.getUser().getAccessToken(),
                "videoId", "304", "pageNum", "0").contains("\"likes\":" + (Integer.parseInt(likes) + 1)));

        notice.findViewById(R.id.address_layout).performClick();
        Intent venue = launcher.started();
        assertEquals(BigImagesActivity.class.getName(), venue.getComponent().getClassName());
        // PIC_LIST carries a JSON array holding the single venue image address.
        assertEquals("[\"https://h5.example/img/address/304.png\"]", venue.getStringExtra(BigImagesActivity.PIC_LIST));
        notice.findViewById(R.id.look_intro).performClick();
        // The lecturer's intro screen is followed so its views can be read.
        PersonIntroActivity intro = launcher.follow();
        assertEquals("带团队做工程，也讲课。", text(intro, R.id.intro));
        intro.findViewById(R.id.head_portrait).performClick();
        // Only the started intent is checked; the person's home page is not created.
        assertEquals(PersonHomePageActivity.class.getName(), launcher.started().getComponent().getClassName());
    }

    @Test
    public void bookSeatWaitingListFullAndLeave() throws Exception {
        Launcher launcher = start(TestSupport.newUser("ordinary"));
        LiveNoticeActivity notice = notice(launcher, 303, "现场课：瓷砖铺贴实操");
        // The button label before any booking.
        assertEquals("预约现场观看", text(notice, R.id.appointment));
        notice.findViewById(R.id.appointment).performClick();
        // The booking form is followed as a plain Activity and read by ids.
        Activity form = launcher.follow();
        ((EditText) form.findViewById(R.id.input_mobile)).setText("13912345678");
        form.findViewById(R.id.confirm).performClick();
        // With the mobile number filled and the name left empty, the name check is what fails.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.input_name)).setText("赵工");
        ((EditText) form.findViewById(R.id.input_mobile)).setText("");
        form.findViewById(R.id.confirm).performClick();
        // With the name filled and the number cleared, the number check fails.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.input_mobile)).setText("13912345678");
        form.findViewById(R.id.confirm).performClick();
        // dialog waits for the success text, and confirming it closes the dialog.
        dialog("您已预约成功，请准时到达直播现场参加讲座哦。").findViewById(R.id.confirm).performClick();
        launcher.back();
        // Back on the notice, the booking button has become the leave button.
        waitFor(() -> "请假".equals(text(notice, R.id.appointment)));
        assertEquals("1人", text(notice, R.id.number));

        // The one seat is taken: the next gets the waiting list (40016), the one after finds it full (40017).
        String waiting = newToken(), late = newToken();
        // Both accounts come from newToken, so the app's own logged-in user stays the same;
        // retCode is read straight from the reply.
        assertEquals("40016", post("/live_booking/submit.htm", "accessToken", waiting, "videoId", "303", "userName", "钱工", "mobileNo", "13912345679").getString("retCode"));
        assertEquals("40017", post("/live_booking/submit.htm", "accessToken", late, "videoId", "303", "userName", "孙工", "mobileNo", "13912345670").getString("retCode"));

        // The same button now asks for leave, behind a confirmation dialog.
        notice.findViewById(R.id.appointment).performClick();
        dialog("确认请假吗？多次请假会影响之后的直播报名哦。").findViewById(R.id.confirm).performClick();
        waitFor(() -> "您已请假成功".equals(text(notice, R.id.hint)));
        // The freed seat goes to the one waiting.
        assertEquals("hasBooking", post("/live_booking/my.htm", "accessToken", waiting, "type", "byState")
                .getJSONArray("data").getJSONObject(0).getString("bookingState"));
    }

    @Test
    public void freeUserIsAskedToBuyMembershipBeforeBooking() throws Exception {
        Launcher launcher = start(TestSupport.FREE);
        LiveNoticeActivity notice = notice(launcher, 305, "直播预告：软装搭配入门");
        notice.findViewById(R.id.appointment).performClick();
        dialog("预约现场观看需开通会员，是否开通会员？").findViewById(R.id.confirm).performClick();
        // The purchase screen is read from the notice's shadow as a start for result.
        ShadowActivity.IntentForResult buy = shadowOf(notice).getNextStartedActivityForResult();
        assertEquals("购买会员", buy.intent.getStringExtra("title"));
    }

    @Test
    public void upcomingLivesFollowPerRow() throws Exception {
        Launcher launcher = start(TestSupport.newUser("ordinary"));
        // NoticeActivity lists the upcoming lives.
        NoticeActivity.startIntent(launcher.last());
        NoticeActivity upcoming = launcher.follow();
        // Waiting for the page title shows the list's data has arrived.
        waitFor(() -> "现场课：瓷砖铺贴实操".equals(text(upcoming, R.id.notice_title)));
        ListView rows = upcoming.findViewById(R.id.videoList);
        // This list has no header wrapper, so getAdapter is used directly.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("现场课：吊顶与石膏线", text(rows.getAdapter().getView(0, null, rows), R.id.title));

        // Each check rebuilds row 0, so the label read is the adapter's current state.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.concern).performClick();
        waitFor(() -> "已预约".equals(text(rows.getAdapter().getView(0, null, rows), R.id.concern)));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.concern).performClick();
        // Cancelling a booking goes through a confirmation dialog.
        dialog("您已预约,是否要取消预约?").findViewById(R.id.confirm).performClick();
        waitFor(() -> "预约".equals(text(rows.getAdapter().getView(0, null, rows), R.id.concern)));
    }

    @Test
    public void venuePicture() throws Exception {
        Launcher launcher = start(TestSupport.STUDENT);
        // The image address is handed straight to the static starter.
        LiveAddressActivity.startActivity(launcher.last(), "https://h5.example/img/address/303.png");
        LiveAddressActivity venue = launcher.follow();
        assertEquals("直播地点", text(venue, R.id.title));
        // The drawable is set only once the image has loaded.
        waitFor(() -> ((ImageView) venue.findViewById(R.id.img)).getDrawable() != null);
    }
}
