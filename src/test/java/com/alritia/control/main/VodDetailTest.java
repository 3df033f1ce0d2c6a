/*
 * Robolectric tests of the lecture screen: playback, preview limits and payment, like, favourite,
 * comments, reward, share and homework. Each test logs in with HomeTest.startAs and opens a
 * lecture through openLecture, which goes from the first course's grid to the tapped lecture.
 * Playback time is simulated by idling the main looper for a given duration in play. Server state
 * is checked in two ways: api posts with the cached user's token, and served counts the answers
 * recorded in the stub server's log. setUp empties the user cache and tearDown closes all screens,
 * so each test starts with no user and no screen.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.srain.cube.views.loadmore.LoadMoreGridView;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34–38: playing a lecture; like, favourite and comments; reward; share; homework. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest {

    /**
     * Empties the user cache before each test. api reads its token from that cache, so the cache
     * must hold only this test's login.
     */
    @Before
    public void setUp() {
        UserCache.clean();
    }

    @After
    public void tearDown() {
        // Closes every screen after each test.
        TestSupport.closeScreens();
    }

    /** Starts as mobile, opens course 装修入门 and its lecture at index; returns the lecture once it shows. */
    private static VodDetailActivity openLecture(Launcher launcher, int index, String title) throws Exception {
        // Opens the first course through the given launcher, whose follow then returns each screen
        // started from there.
        SecondCourseActivity course = CourseTest.openFirstCourse(launcher);
        LoadMoreGridView lectures = course.findViewById(R.id.grid_view);
        // The grid's own adapter must hold more items than index before row index can be tapped.
        waitFor(() -> lectures.getOriginalAdapter().getCount() > index);
        CourseTest.tapRow(lectures, index);
        VodDetailActivity lecture = launcher.follow();
        // The title appears only once the lecture's details have loaded.
        waitFor(() -> title.equals(text(lecture, R.id.title)));
        return lecture;
    }

    /**
     * Text of the screen's view with this id; the view must be a TextView, or the cast fails.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the view id on the dialog shown last ("" when it has no such view). */
    static String dialogText(int id) {
        // Returns "" instead of failing when the latest dialog lacks the view, so waitFor can poll
        // before the right dialog shows.
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void play(Duration duration) {
        // Advances the main looper's clock by duration and runs everything scheduled up to then;
        // progress, preview limits and auto-play all follow this clock.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String api(String path, String... pairs) throws Exception {
        // Puts the token pair in front of the given pairs. For example, api("/video/detail.htm",
        // "id", "102") posts accessToken, the token, id and 102.
        String[] all = new String[pairs.length + 2];
        all[0] = "accessToken";
        all[1] = UserCache.getUser().getAccessToken();
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return post("https://api.appbackend.example" + path, all);
    }

    /** How often the server has answered path so far (its log). */
    static int served(String path) throws Exception {
        // Matches " path -> 200" in the whole log, with the path quoted so its dots match
        // literally. Only successful answers count, and the file is read again on every call.
        Matcher m = Pattern.compile(" " + Pattern.quote(path) + " -> 200").matcher(
                new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8));
        int count = 0;
        while (m.find()) count++;
        return count;
    }

    @Test
    public void lectureOfACoursePlaysToTheEndThenTheNextStopsAFreeUserAfterThePreview() throws Exception {
        // Count taken before the lecture opens, so the assert can see exactly one more request.
        int courseVideoList = served("/course/video_list.htm");
        Launcher launcher = HomeTest.startAs(TestSupport.FREE);
        VodDetailActivity first = openLecture(launcher, 0, "第1讲 认识装修流程");
        // A lecture opened from its course reaches /course/video_list.htm (§6 #4), which lists the course's lectures.
        assertEquals(courseVideoList + 1, served("/course/video_list.htm"));
        // The related-lectures area is filled in once its seven children are shown.
        waitFor(() -> ((ViewGroup) first.findViewById(R.id.more_video_add_layout)).getChildCount() == 7);
        assertEquals("1/2", text(first, R.id.ppt_position));

        // 6 minutes plus 4 minutes and 1 second makes 10:01, past the 10:00 total. The lecture
        // ends, and the next one is auto-played in a new screen.
        play(Duration.ofMinutes(6));
        assertEquals("10:00", text(first, R.id.total_duration));
        play(Duration.ofMinutes(4).plusSeconds(1));
        assertEquals("自动播放下一集", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        VodDetailActivity next = launcher.follow();
        assertEquals("101", next.getIntent().getStringExtra("videoId"));
        waitFor(() -> "第2讲 预算怎么做".equals(text(next, R.id.title)));

        // Lecture 2 is for members: past five minutes the free user is offered the membership.
        play(Duration.ofMinutes(5).plusSeconds(2));
        assertEquals("五分钟试看结束，加入会员可以免费观看，是否前往购买会员？", dialogText(R.id.content));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent buy = launcher.started();
        assertEquals("购买会员", buy.getStringExtra("title"));
        assertTrue(buy.getStringExtra("url").contains("/my/buy_member.htm?"));
        assertTrue(TestSupport.fetch(buy.getStringExtra("url")).contains("元/年"));
    }

    @Test
    public void unpaidLecturePaysBaoziAfterThePreviewAndPlaysOn() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        Launcher launcher = HomeTest.startAs(mobile);
        // Sharing lecture 100 gives this new user 5 baozi, exactly the 5 that the paid lecture
        // asks below, so the balance ends at 0.
        api("/share/video.htm", "videoId", "100");
        VodDetailActivity lecture = openLecture(launcher, 2, "第3讲 合同里的坑");

        play(Duration.ofMinutes(5).plusSeconds(2));
        assertEquals("免费时长已播完，继续看需要支付5个包子，是否确认支付？", dialogText(R.id.content));
        // The paused position is kept only for the failure message.
        String paused = text(lecture, R.id.current_position);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        play(Duration.ofSeconds(70));
        // 5:02 of preview plus 70 seconds of playing reaches about 6:12, so the position must
        // start with 06 if playback went on after paying.
        assertTrue(paused + " then " + text(lecture, R.id.current_position), text(lecture, R.id.current_position).startsWith("06:"));
        assertTrue(api("/video/detail.htm", "id", "102").contains("\"isPay\":\"y\""));
        assertTrue(api("/my/fund.htm").contains("\"baoziBalance\":0"));
    }

    @Test
    public void audioOnlyPlaysTheAudioAndARelatedLessonOpensItsDetail() throws Exception {
        // Tells the shadow media player that the audio source lasts 20 minutes, so the screen can
        // show 20:00 once the audio is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://h5.example/audio/100.mp3"),
                new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
        Launcher launcher = HomeTest.startAs(TestSupport.ORDINARY);
        VodDetailActivity lecture = openLecture(launcher, 0, "第1讲 认识装修流程");

        // Switches to audio only; the button then offers the video instead.
        lecture.findViewById(R.id.media).performClick();
        assertEquals("视频播放", text(lecture, R.id.media));
        play(Duration.ofSeconds(3));
        assertEquals("20:00", text(lecture, R.id.total_duration));

        // Count of detail requests taken before the related lesson is tapped.
        int videoDetail = served("/video/detail.htm");
        waitFor(() -> ((ViewGroup) lecture.findViewById(R.id.more_video_add_layout)).getChildCount() == 7);
        ((ViewGroup) lecture.findViewById(R.id.more_video_add_layout)).getChildAt(3).performClick();
        VodDetailActivity related = launcher.follow();
        // A related lesson is opened with fromTag "VodDetailActivity": it reaches /video/detail.htm (§6 #4).
        waitFor(() -> "第4讲 拆改与砌墙".equals(text(related, R.id.title)));
        assertEquals(videoDetail + 1, served("/video/detail.htm"));
    }

    @Test
    public void likeFavouriteAndCommentLikeToggleOnTheServer() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        VodDetailActivity lecture = openLecture(launcher, 0, "第1讲 认识装修流程");
        // Starting like count. One tap must add one and a second tap must take it away.
        int likes = Integer.parseInt(text(lecture, R.id.praise_txt));

        lecture.findViewById(R.id.praise_layout).performClick();
        waitFor(() -> text(lecture, R.id.praise_txt).equals(String.valueOf(likes + 1)));
        lecture.findViewById(R.id.collect_layout).performClick();
        waitFor(() -> "已收藏".equals(text(lecture, R.id.collect_txt)));
        String detail = api("/video/detail.htm", "id", "100");
        assertTrue(detail.contains("\"isLike\":\"y\"") && detail.contains("\"isFavorite\":\"y\""));
        lecture.findViewById(R.id.praise_layout).performClick();
        waitFor(() -> text(lecture, R.id.praise_txt).equals(String.valueOf(likes)));
        assertTrue(api("/video/detail.htm", "id", "100").contains("\"isLike\":\"n\""));

        ListView comments = lecture.findViewById(R.id.comment_list);
        // The first comment row. Its view is rebuilt after the tap, because this one keeps the old
        // count.
        View row = comments.getAdapter().getView(0, null, comments);
        int commentLikes = Integer.parseInt(((TextView) row.findViewById(R.id.praiseNum)).getText().toString());
        row.findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.praiseNum)).getText()
                .toString().equals(String.valueOf(commentLikes + 1)));
        // Matches the exact JSON text, so it depends on the backend's field order.
        assertTrue(api("/video/detail.htm", "id", "100").contains("\"id\":1950,\"content\":\"讲得很清楚，收藏了。\",\"isFine\":\"y\",\"isLike\":\"y\""));

        lecture.findViewById(R.id.look_comment).performClick();
        Intent all = launcher.started();
        assertEquals("全部评论", all.getStringExtra("title"));
        assertTrue(TestSupport.fetch(all.getStringExtra("url")).contains("讲得很清楚，收藏了。"));

        // In portrait, as the manifest starts it: one tap goes to full screen, back leaves it, then closes the lecture.
        lecture.findViewById(R.id.screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lecture.getRequestedOrientation());
        lecture.findViewById(R.id.back).performClick();
        assertFalse(lecture.isFinishing());
        lecture.findViewById(R.id.back).performClick();
        assertTrue(lecture.isFinishing());
    }

    @Test
    public void rewardGivesBaoziThatTheRewardPagesShowAndTooFewOfferToBuy() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("student"));
        // Sharing lecture 103 gives this new user 5 baozi, the balance the reward dialog must
        // show.
        api("/share/video.htm", "videoId", "103");
        VodDetailActivity lecture = openLecture(launcher, 0, "第1讲 认识装修流程");

        lecture.findViewById(R.id.reward).performClick();
        waitFor(() -> "剩余包子数：5个".equals(dialogText(R.id.residue)));
        // Giving 5 of the 5 leaves 0, which the fund check confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward5).performClick();
        toast("打赏成功");
        assertTrue(api("/my/fund.htm").contains("\"baoziBalance\":0"));

        lecture.findViewById(R.id.reward_first_head_portrait).performClick();
        Intent rewards = launcher.started();
        assertEquals("全部打赏", rewards.getStringExtra("title"));
        // The reward list and the rank page must each show this user's nickname next to the 5
        // baozi given.
        String given = UserCache.getUser().getNickname() + "</a><span>5个包子</span>";
        assertTrue(TestSupport.fetch(rewards.getStringExtra("url")).contains(given));
        assertTrue(TestSupport.fetch(rewards.getStringExtra("url").replace("/reward/video/list.htm", "/reward/reward_rank.htm")).contains(given));

        // With no 包子 left the reward is refused and the buy dialog is offered.
        lecture.findViewById(R.id.reward).performClick();
        waitFor(() -> "剩余包子数：0个".equals(dialogText(R.id.residue)));
        // With 0 left, the same choice is refused and the dialog for too few baozi follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward5).performClick();
        waitFor(() -> "包子不足".equals(dialogText(R.id.title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent recharge = launcher.started();
        assertEquals("充值", recharge.getStringExtra("title"));
        assertTrue(TestSupport.fetch(recharge.getStringExtra("url")).contains("微信支付"));
    }

    @Test
    public void shareAwardsBaoziOncePerLecture() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        VodDetailActivity lecture = openLecture(launcher, 0, "第1讲 认识装修流程");

        // The first share of a lecture gives 5 baozi and shows the bonus dialog.
        lecture.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wxLayout).performClick();
        waitFor(() -> "恭喜你获得5个小笼包，好运天天有，分享得更多呦~".equals(dialogText(R.id.content)));
        assertTrue(api("/my/fund.htm").contains("\"baoziBalance\":5"));

        // A second share of the same lecture, through the other button and channel, only shows a
        // toast and leaves the balance at 5.
        lecture.findViewById(R.id.share_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pyqLayout).performClick();
        toast("分享成功");
        assertTrue(api("/my/fund.htm").contains("\"baoziBalance\":5"));
    }

    @Test
    public void homeworkIsHandedInThenShown() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        VodDetailActivity lecture = openLecture(launcher, 1, "第2讲 预算怎么做");

        lecture.findViewById(R.id.task).performClick();
        WebActivity hand = launcher.follow();
        assertEquals("交作业", hand.getIntent().getStringExtra("title"));
        // The homework page's form action is the address the answer is posted to.
        Matcher form = Pattern.compile("action=\"([^\"]*)\"").matcher(TestSupport.fetch(TestSupport.loadedUrl(hand)));
        assertTrue(form.find());
        // The action is HTML-escaped, so &amp; is turned back into & before the content is posted
        // straight to the server.
        String done = post(form.group(1).replace("&amp;", "&"), "content", "客厅两万，厨房三万。");
        // The done page's list link closes the homework page.
        TestSupport.tap(hand, TestSupport.link(done, "native=list"));
        assertTrue(hand.isFinishing());
        // Count taken before going back to the lecture. A higher count shows that the lecture
        // asked again whether the homework was handed in.
        int checks = served("/busywork/check_submit.htm");
        launcher.back();
        // The lecture reloads and asks the server again: the homework is handed in now.
        waitFor(() -> served("/busywork/check_submit.htm") > checks);
        // Lets the reloaded answer reach the screen before the homework button is tapped.
        play(Duration.ofSeconds(2));
        lecture.findViewById(R.id.task).performClick();
        Intent look = launcher.started();
        assertEquals("查看作业", look.getStringExtra("title"));
        assertTrue(TestSupport.fetch(look.getStringExtra("url")).contains("客厅两万，厨房三万。"));
    }

    @Test
    public void myHomeworkOpensEachLecturesHomework() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.STUDENT);
        MainActivity main = (MainActivity) launcher.last();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 我的作业 entry on the my tab opens the list of this user's homework.
        main.findViewById(R.id.task).performClick();
        WebActivity mine = launcher.follow();
        assertEquals("我的作业", mine.getIntent().getStringExtra("title"));

        TestSupport.tap(mine, TestSupport.link(TestSupport.fetch(TestSupport.loadedUrl(mine)), "native=1"));
        WebActivity look = launcher.follow();
        assertEquals("查看作业", look.getIntent().getStringExtra("title"));
        String page = TestSupport.fetch(TestSupport.loadedUrl(look));
        assertTrue(page.contains("预算表附后"));
        // The view page's native=1 link opens the homework for editing, already showing the text
        // that was handed in.
        TestSupport.tap(look, TestSupport.link(page, "native=1"));
        Intent edit = launcher.started();
        assertEquals("交作业", edit.getStringExtra("title"));
        assertTrue(TestSupport.fetch(edit.getStringExtra("url")).contains("预算表附后"));
    }
}
