/*
 * Robolectric tests that drive the live screen end to end against the test server started in
 * setUp. Each test logs a user in through TestSupport, launches the program with Launcher and
 * opens LiveDetailActivity, then polls with waitFor for asynchronous replies before checking
 * views, dialogs, started intents and server answers. The private helpers read the bullet-comment
 * view's items by reflection, check a tab and drain the main looper, wait for a dialog with a
 * given content text, and fetch another viewer's access token straight from the login endpoint.
 * Tests share state through UserCache and Storage, which setUp cleans and openLive sets, and
 * tearDown closes the screens through TestSupport.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.LiveCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.rong.ConversationActivity;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 50–53: watch a live (bullet comments, PPT, quiz, share, reward, ranking), answer a quiz, chat, the chat-room screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Base address of the backend. Tests append endpoint paths to it for direct posts that go
     * around the app's screens.
     */
    private static final String API = "https://api.appbackend.example";
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Clears the cached user so each test starts logged out; openLive or the test then logs in
        // the user it needs.
        UserCache.clean();
        // The server has to be running before any login or screen load, because openLive and every
        // screen here talk to it.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Also what LiveDetailActivity.onDestroy does: its long-polls stop.
        TestSupport.closeScreens();
    }

    /** Logs in, starts the program and opens the live by LiveDetailActivity's static start, as the courses' header and the push route do. */
    private Launcher openLive(String mobile, int liveId) throws Exception {
        TestSupport.login(mobile, PASSWORD);
        // Sets the appFirstStart flag before Launcher.start, so the launch takes the path that
        // flag selects. chatRoomScreenOpensFromLiveActivity repeats this step because it does not
        // go through openLive.
        Storage.setBooleanValue(application, "appFirstStart", true);
        Launcher launcher = Launcher.start();
        // launcher.last() is the screen the launch left on top and serves as the context for the
        // static start; follow then brings up the started LiveDetailActivity, so callers can cast
        // launcher.last() to it.
        LiveDetailActivity.startActivity(launcher.last(), liveId);
        launcher.follow();
        return launcher;
    }

    private static List<String> danmaku(LiveDetailActivity live) {
        // Reads the fields mDanMuView and danmakus by name through ReflectionHelpers, so renaming
        // either field in the app breaks this helper and every bullet-comment check that uses it.
        Object danmakus = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "mDanMuView"), "danmakus");
        List<String> texts = new ArrayList<>();
        // Each text is trimmed so the tests' contains checks compare exact strings whatever
        // whitespace the stored text carries.
        for (BaseDanmaku d : ReflectionHelpers.<List<BaseDanmaku>>getField(danmakus, "items")) texts.add(d.text.toString().trim());
        return texts;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The view with that id is cast to TextView. A missing id throws NullPointerException and
        // a view of another type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog dialog(String content) throws Exception {
        // The wait passes only when the latest dialog exists, is showing, has a TextView under
        // R.id.content and that text equals content exactly. The instanceof check also keeps the
        // cast from failing on dialogs without that view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView
                && content.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        // Returns the latest dialog after the wait, so the caller clicks buttons on the dialog
        // whose text matched.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * index counts the children of R.id.group, so 2 is the third button; a child there that is not
     * a RadioButton throws ClassCastException.
     */
    private static void tab(LiveDetailActivity live, int index) {
        ((RadioButton) ((RadioGroup) live.findViewById(R.id.group)).getChildAt(index)).setChecked(true);
        // Idling the main looper runs the work the check change posted, so the tab's views are in
        // place before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another viewer's token, without touching the app's cached user. */
    private static String token(String mobile) throws Exception {
        // Posts the login with the shared test password and reads data.accessToken from the JSON
        // reply. UserCache is never written, so the app stays logged in as the test's own user.
        return JSON.parseObject(TestSupport.post(API + "/account/login.htm", "mobileNo", mobile, "password", PASSWORD))
                .getJSONObject("data").getString("accessToken");
    }

    @Test
    public void watchLiveWithBulletCommentsSlidesShareRewardAndRanking() throws Exception {
        // Live 300 is opened as TestSupport.PONTIL, whose name later appears in the enter notice,
        // the reward comment and the ranking.
        Launcher launcher = openLive(TestSupport.PONTIL, 300);
        LiveDetailActivity live = (LiveDetailActivity) launcher.last();
        waitFor(() -> "老房翻新：水电改造怎么做".equals(text(live, R.id.title)));
        AliyunVodPlayer player = ReflectionHelpers.getField(live, "mPlayer");
        // mPlayer is read by reflection and polled until the Aliyun player reports Started, so
        // playback has begun before the bullet comments are checked.
        waitFor(() -> player.getPlayerState() == IAliyunVodPlayer.PlayerState.Started);

        // sub_live_barrage: entering is announced; what another viewer publishes arrives as a bullet comment.
        waitFor(() -> danmaku(live).contains("张掌柜 进入直播间"));
        // Sends a speak message as another viewer with a plain GET to the live-comment service on
        // port 9001, using the STUDENT's token and a percent-encoded value. Opening and closing
        // the stream is enough to send the request.
        new URL("https://lc.appbackend.example:9001/pub_live_barrage?type=speak&live_id=300&value=%E5%BC%80%E8%AF%BE%E5%95%A6&token="
                + token(TestSupport.STUDENT)).openStream().close();
        waitFor(() -> danmaku(live).contains("开课啦"));

        // sub_live: the slides after the first, in order: the PPT turns to the last page, the Q&A shows the last question.
        TextView page = live.findViewById(R.id.ppt_position);
        // The counter reads position over total and is polled, because slides are pushed
        // asynchronously.
        waitFor(() -> "3/3".equals(page.getText().toString()));
        // Index 2 selects the third tab, where R.id.question shows the latest pushed question.
        tab(live, 2);
        waitFor(() -> "水管打压测试一般保压多久？".equals(text(live, R.id.question)));

        live.findViewById(R.id.share).performClick();
        // The share dialog is the latest dialog right after the click. Its wxLayout item is
        // tapped, and TestSupport.toast is given the expected success text.
        ShadowDialog.getLatestDialog().findViewById(R.id.wxLayout).performClick();
        toast("分享成功");

        // Reward 5 包子 (the lecturer is this user, whom other tests' rewards pay too: the balance comes back): a bullet comment says so.
        long balance = JSON.parseObject(TestSupport.post(API + "/my/fund.htm", "accessToken", UserCache.getUser().getAccessToken()))
                .getJSONObject("data").getLongValue("baoziBalance");
        // The balance comes from /my/fund.htm just before the reward dialog opens, so the residue
        // line must match it exactly: a balance of 120 expects 剩余包子数：120个.
        live.findViewById(R.id.reward).performClick();
        Dialog baoZi = ShadowDialog.getLatestDialog();
        waitFor(() -> ("剩余包子数：" + balance + "个").equals(text(baoZi.getWindow().getDecorView(), R.id.residue)));
        // reward5 pays 5. The success toast follows, and then a bullet comment naming the user and
        // the count of 5.
        baoZi.findViewById(R.id.reward5).performClick();
        toast("打赏成功");
        waitFor(() -> danmaku(live).contains("张掌柜 打赏了 5 个包子"));

        live.findViewById(R.id.ranking_layout).performClick();
        // Tapping the ranking opens a WebActivity. Its loaded URL has to be the reward-rank page
        // for videoId=300.
        WebActivity ranking = launcher.follow();
        String url = TestSupport.loadedUrl(ranking);
        assertTrue(url, url.contains("/reward/reward_rank.htm") && url.contains("videoId=300"));
        String html = TestSupport.fetch(url);
        // Compares positions in the fetched page to check the ranking order, and checks that the
        // reward of 5 just paid is listed.
        assertTrue(html, html.indexOf("王小明") < html.indexOf("张掌柜") && html.contains("5个包子"));
        // Tapping the link with id=4 on the ranking page must start PersonHomePageActivity, read
        // from the component of launcher.started().
        TestSupport.tap(ranking, TestSupport.link(html, "id=4"));
        assertEquals(PersonHomePageActivity.class.getName(), launcher.started().getComponent().getClassName());
    }

    @Test
    public void memberLiveAsksFreeUserToBuyMembership() throws Exception {
        // Live 301 is for members only, and TestSupport.FREE is not a member, so the screen opens
        // the membership dialog this line waits for and confirms.
        Launcher launcher = openLive(TestSupport.FREE, 301);
        dialog("该内容仅限会员查看，是否前往购买会员？").findViewById(R.id.confirm).performClick();
        // Confirming starts the purchase screen for a result; the title extra and request code 0
        // identify it.
        ShadowActivity.IntentForResult buy = shadowOf(launcher.last()).getNextStartedActivityForResult();
        assertEquals("购买会员", buy.intent.getStringExtra("title"));
        assertEquals(0, buy.requestCode);
    }

    @Test
    public void rewardAndPaidLiveWithoutBaoZiLeadToRecharge() throws Exception {
        // A freshly created ordinary user cannot cover a reward of 10, so both the reward and the
        // paid live below end at the recharge prompt.
        Launcher launcher = openLive(TestSupport.newUser("ordinary"), 300);
        LiveDetailActivity live = (LiveDetailActivity) launcher.last();
        waitFor(() -> "老房翻新：水电改造怎么做".equals(text(live, R.id.title)));
        live.findViewById(R.id.reward).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reward10).performClick();
        dialog("您当前的包子数量不足，是否前往充值？");
        // The first live screen is finished and the second is started from it, so launcher.follow
        // brings up live 301.
        live.finish();

        LiveDetailActivity.startActivity(live, 301);
        launcher.follow();
        // For this user, live 301 costs 30. Confirming the payment without enough balance brings
        // up the recharge prompt, and confirming that prompt starts the recharge screen.
        dialog("查看该下直播需要支付30个包子，是否确认支付？").findViewById(R.id.confirm).performClick();
        dialog("您当前的包子数量不足，是否前往充值？").findViewById(R.id.confirm).performClick();
        assertEquals("充值", launcher.started().getStringExtra("title"));
    }

    @Test
    public void answerQuiz() throws Exception {
        // A fresh student is used because the server takes one answer per user, and a reused
        // account would get the already-answered reply.
        Launcher launcher = openLive(TestSupport.newUser("student"), 300);
        LiveDetailActivity live = (LiveDetailActivity) launcher.last();
        tab(live, 2);
        waitFor(() -> "水管打压测试一般保压多久？".equals(text(live, R.id.question)));
        ListView options = live.findViewById(R.id.option_list);
        // getView builds row 1, the second option, straight from the adapter. Clicking its
        // R.id.answer picks that option before confirm submits it.
        options.getAdapter().getView(1, null, options).findViewById(R.id.answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        live.findViewById(R.id.confirm).performClick();
        toast("提交成功");
        // After the submit, the question id 351 is stored under questionId, and confirm loses its
        // click listener so the screen cannot submit again.
        assertEquals("351", Storage.getStringValue(application, "questionId"));
        assertFalse(live.findViewById(R.id.confirm).hasOnClickListeners());

        // The server checks the answer, once a user.
        String other = token(TestSupport.newUser("ordinary"));
        // Posts directly as another fresh user. Answer 0 gets a reply naming the correct answer,
        // and a second post by that user is refused whatever the answer.
        String wrong = TestSupport.post(API + "/video_live/answer.htm", "accessToken", other, "liveQaId", "351", "answer", "0");
        assertTrue(wrong, wrong.contains("回答错误，正确答案是：30分钟"));
        String again = TestSupport.post(API + "/video_live/answer.htm", "accessToken", other, "liveQaId", "351", "answer", "1");
        assertTrue(again, again.contains("您已回答过这道题"));
    }

    @Test
    public void chatGoesThroughRongAndComesBackAsBulletComment() throws Exception {
        Launcher launcher = openLive(TestSupport.STUDENT, 300);
        LiveDetailActivity live = (LiveDetailActivity) launcher.last();
        waitFor(() -> "老房翻新：水电改造怎么做".equals(text(live, R.id.title)));
        // Before the chat tab opens, the rong_is_connect flag in Storage is true; showing the
        // tab's ConversationFragment leaves it false, as the assertion below expects.
        assertTrue(Storage.getBooleanValue(application, "rong_is_connect"));
        // Index 4 selects the fifth tab, whose R.id.rong_layout hosts the Rong
        // ConversationFragment.
        tab(live, 4);
        waitFor(() -> live.getSupportFragmentManager().findFragmentById(R.id.rong_layout) instanceof ConversationFragment);
        assertFalse(Storage.getBooleanValue(application, "rong_is_connect"));

        ((EditText) live.findViewById(R.id.inputMessage)).setText("老师好");
        // Sending adds the message, prefixed with 我：, as the last child of message_layout. The
        // round trip through Rong then brings it back as a bullet comment.
        live.findViewById(R.id.send).performClick();
        LinearLayout lines = live.findViewById(R.id.message_layout);
        waitFor(() -> "我：老师好".equals(((TextView) lines.getChildAt(lines.getChildCount() - 1)).getText().toString()));
        waitFor(() -> danmaku(live).contains("老师好"));
    }

    @Test
    public void chatRoomScreenOpensFromLiveActivity() throws Exception {
        TestSupport.login(TestSupport.ORDINARY, PASSWORD);
        Storage.setBooleanValue(application, "appFirstStart", true);
        Launcher launcher = Launcher.start();
        // Starts an intent whose data URI names the chat room live-300. The package manager
        // resolves which activity handles it, and the test opens that class explicitly.
        LiveActivity.startIntent(launcher.last(), 300, null);
        Intent chat = launcher.started();
        assertEquals("rong://com.alritia/conversation/chatroom?targetId=live-300", chat.getDataString());
        ResolveInfo screen = application.getPackageManager().resolveActivity(chat, 0);
        assertNotNull(screen);
        launcher.open(chat.setClassName(application, screen.activityInfo.name));
        ConversationActivity room = (ConversationActivity) launcher.last();
        // Once the room is open, LiveCache holds live 300 and the room shows that live's title
        // above a ConversationFragment.
        assertEquals(300, LiveCache.getLive().getId());
        assertEquals("老房翻新：水电改造怎么做", text(room, R.id.title));
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.rong_layout) instanceof ConversationFragment);
    }
}
