/*
 * Robolectric tests that start the app as a logged-in user and drive MainActivity's home tab: the
 * banner carousel and the screen each banner opens, a paid banner that charges 包子 before opening,
 * switching sub-tabs with their highlighted labels and red dots, search, and a banner video that
 * plays in place. startAs is the shared entry: it logs in, sets the appFirstStart flag, starts the
 * app through Launcher and checks that MainActivity is on top; CourseTest uses it too. A tap's
 * result is either followed into the new screen with launcher.follow or only inspected as an
 * intent with launcher.started. Several results are also checked by posting straight to the
 * backend.
 */
package com.alritia.control.main;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.main.fragment.BigClassFragment;
import com.alritia.control.main.fragment.MainFragment;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.view.HomeVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import in.srain.cube.views.loadmore.LoadMoreGridView;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.main.VodDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 and 75: the home tab's banners, sub-tabs, red dots and search, and the banner video. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set in setUp; used to read the highlight color from the app's resources.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Logs mobile in and starts the program; it opens MainActivity on the home tab. */
    static Launcher startAs(String mobile) throws Exception {
        // Logging in first means UserCache holds a user before the app starts.
        TestSupport.login(mobile, PASSWORD);
        // The flag is stored before Launcher.start; the assertion below then checks that the start
        // lands on MainActivity.
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        Launcher launcher = Launcher.start();
        // launcher.path() is the failure message, showing which screens the start went through.
        assertTrue(launcher.path(), launcher.last() instanceof MainActivity);
        return launcher;
    }

    /** Taps the banner at index (data.json "banners" order) once the carousel has them. */
    private static void tapBanner(MainActivity main, int index) throws Exception {
        // circleViewPager is the banner carousel; index follows the order of the banners it was
        // given.
        ViewPager pager = main.findViewById(R.id.circleViewPager);
        // The adapter is set only once the banners have loaded.
        waitFor(() -> pager.getAdapter() != null);
        ((View) pager.getAdapter().instantiateItem(pager, index)).performClick();
        // Runs the work the banner click posted, so the launcher sees the started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened(Launcher launcher, Class<?> screen) throws Exception {
        // Takes the next started intent without creating its screen; if nothing started, the next
        // line fails with a NullPointerException.
        Intent intent = launcher.started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachBannerOpensItsTarget() throws Exception {
        Launcher launcher = startAs(TestSupport.ORDINARY);
        MainActivity main = (MainActivity) launcher.last();

        // Indexes 1 and 2 are skipped here because the paid lecture and the in-place video have
        // their own tests below.
        tapBanner(main, 0);
        SecondCourseActivity course = launcher.follow();
        assertEquals(200, course.getIntent().getIntExtra("id", 0));
        assertEquals("装修入门", text(course, R.id.title));
        LoadMoreGridView lectures = course.findViewById(R.id.grid_view);
        // Waiting for the lectures shows the course screen loaded its data, not only its title.
        waitFor(() -> lectures.getOriginalAdapter().getCount() == 5);
        tapBanner(main, 3);
        LiveNoticeActivity notice = launcher.follow();
        assertEquals("305", notice.getIntent().getStringExtra("videoId"));
        waitFor(() -> "直播预告：软装搭配入门".equals(text(notice, R.id.title)));
        // A free article: no /browse/pay.htm on the way.
        tapBanner(main, 4);
        ClockInDetailsActivity article = launcher.follow();
        assertEquals("601", article.getIntent().getStringExtra("id"));
        // loadedUrl gives the page the screen's web view loaded, and fetching it checks the
        // article's heading.
        assertTrue(TestSupport.fetch(TestSupport.loadedUrl(article)).contains("<h1>汝窑天青釉的烧成</h1>"));
        tapBanner(main, 5);
        WebActivity album = launcher.follow();
        assertTrue(album.getIntent().getStringExtra("url").contains("/consult_report/album_list.htm?"));
        waitFor(() -> "2026宋瓷拍卖年报".equals(text(album, R.id.title)));
        tapBanner(main, 6);
        WebActivity goods = launcher.follow();
        assertEquals("商品详情", goods.getIntent().getStringExtra("title"));
        assertTrue(TestSupport.fetch(TestSupport.loadedUrl(goods)).contains("实木工作台"));
        tapBanner(main, 7);
        RewardDetailsActivity task = launcher.follow();
        assertEquals("1000", task.getIntent().getStringExtra("id"));
        ListView answers = task.findViewById(R.id.loadMoreList);
        // The first answer row is built only once the list has an adapter, so the null check comes
        // first.
        waitFor(() -> answers.getAdapter() != null
                && ((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.content)).getText().toString().startsWith("卫生间做防水"));
        tapBanner(main, 8);
        UtilGridActivity tools = launcher.follow();
        assertEquals("701", tools.getIntent().getStringExtra("firstCategory"));
        AbsListView grid = tools.findViewById(R.id.loadMoreGird);
        // The tool grid is read with ClockInTest's helpers, which count and title its rows.
        waitFor(() -> ClockInTest.rows(grid) == 5);
        assertEquals("釉面气泡对照表", ClockInTest.title(grid, 0));
        tapBanner(main, 9);
        WebActivity teaching = launcher.follow();
        assertEquals("教学视频", teaching.getIntent().getStringExtra("title"));
        assertTrue(TestSupport.fetch(TestSupport.loadedUrl(teaching)).contains("入门教学视频"));
    }

    @Test
    public void paidVideoBannerChargesBaoziBeforeOpening() throws Exception {
        // A fresh account has no 包子, which makes the first payment fail.
        String mobile = TestSupport.newUser("ordinary");
        Launcher launcher = startAs(mobile);
        MainActivity main = (MainActivity) launcher.last();

        // Lecture 102 costs 5 包子; a new user has none.
        tapBanner(main, 1);
        // Confirming the payment dialog makes the app try to pay; with no balance a second dialog
        // takes its place.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "包子不足".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        // A failed payment must start no screen.
        assertTrue(launcher.started() == null);

        // Sharing lecture 100 earns 5 包子; then the banner pays and opens the lecture.
        post("https://api.appbackend.example/share/video.htm", "accessToken", UserCache.getUser().getAccessToken(), "videoId", "100");
        // The same banner again, now that the share has credited the account.
        tapBanner(main, 1);
        assertEquals("包子支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Only after the payment is confirmed does VodDetailActivity start, for lecture 102.
        assertEquals("102", opened(launcher, VodDetailActivity.class).getStringExtra("videoId"));
        String detail = post("https://api.appbackend.example/video/detail.htm", "accessToken", UserCache.getUser().getAccessToken(), "id", "102");
        // The server's own detail reply confirms the purchase; the reply is the failure message.
        assertTrue(detail, detail.contains("\"isPay\":\"y\""));
        // 5 earned from the share minus 5 paid leaves a balance of 0.
        assertTrue(post("https://api.appbackend.example/my/fund.htm", "accessToken", UserCache.getUser().getAccessToken()).contains("\"baoziBalance\":0"));
    }

    @Test
    public void subTabsSwitchAndBackAndSearchOpens() throws Exception {
        // STUDENT is a fixed account.
        Launcher launcher = startAs(TestSupport.STUDENT);
        MainActivity main = (MainActivity) launcher.last();
        ViewPager pager = main.findViewById(R.id.pager);
        // The R.color.login color marks the selected sub-tab's label.
        int highlighted = application.getResources().getColor(R.color.login);

        // Each sub-tab button moves the pager; idle lets the switch finish before its position is
        // read.
        main.findViewById(R.id.audio_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlighted, ((TextView) main.findViewById(R.id.tv_audio)).getCurrentTextColor());
        main.findViewById(R.id.clock_in_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The filter control is visible on item 2 and gone again once the test is back on item 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.filtrate).getVisibility());
        main.findViewById(R.id.big_class_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(highlighted, ((TextView) main.findViewById(R.id.big_class)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.filtrate).getVisibility());
        // Nothing publishes lectures, articles or tools while the server runs: no sub-tab shows news.
        for (int dot : new int[] {R.id.big_class_red, R.id.audio_red, R.id.clock_in_red, R.id.util_red}) {
            // Each red dot view must be hidden.
            assertEquals(View.GONE, main.findViewById(dot).getVisibility());
        }
        // What was seen is kept in memory: with an older article seen, the next check (a refresh of the
        // courses) shows 打卡's dot, and a refresh of 打卡 clears it.
        MainFragment home = ClockInTest.fragment(main, MainFragment.class);
        ((int[]) ReflectionHelpers.getField(home, "browseIds"))[2]--;
        // browseIds[2] was lowered just above, so the seen id kept in memory is older than the
        // newest, and the check after this course refresh shows clock_in_red.
        TestSupport.pull(ClockInTest.fragment(main, BigClassFragment.class).getView().findViewById(R.id.pullToRefresh));
        waitFor(() -> main.findViewById(R.id.clock_in_red).getVisibility() == View.VISIBLE);
        // Refreshing the 打卡 fragment itself, reached through MainFragment's clockInFragment field,
        // records what it shows as seen and hides the dot.
        TestSupport.pull(home.clockInFragment.getView().findViewById(R.id.pullToRefresh));
        waitFor(() -> main.findViewById(R.id.clock_in_red).getVisibility() == View.GONE);

        // Only the started intent is checked; the search screen is not created.
        main.findViewById(R.id.search).performClick();
        opened(launcher, SearchActivity.class);
    }

    @Test
    public void bannerVideoPlaysOverTheHomeTab() throws Exception {
        Launcher launcher = startAs(TestSupport.FREE);
        MainActivity main = (MainActivity) launcher.last();

        // Banner 2 is a video, played inside MainActivity.
        tapBanner(main, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_layout).getVisibility());
        HomeVideoView video = main.findViewById(R.id.home_video);
        assertEquals("https://h5.example/video/spring.mp4", video.getCurrentUrl());
        // No screen is started; the video stays on the home tab.
        assertTrue(launcher.started() == null);
        main.findViewById(R.id.video_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.video_layout).getVisibility());
    }
}
