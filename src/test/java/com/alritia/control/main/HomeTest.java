package com.alritia.control.main;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.view.HomeVideoView;
import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.manager.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 and 75: the home tab's banners, sub-tabs, red dots and search, and the banner video. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
    }

    @After
    public void tearDown() {
        ActivityManager.getActivity().finishAll();
        dropPendingAnswers();
    }

    /**
     * Drops the server answers still on their way to the screens of a test that has ended: under
     * Robolectric those screens stay in ActivityManager, and such an answer would toast on them
     * during the next test's set-up. Before the run's first test there is no main looper yet, and
     * no answer on its way either.
     */
    @BeforeClass
    public static void dropPendingAnswers() {
        if (Looper.getMainLooper() != null) {
            GeekHttp.getHttp().getQueue().cancelAll();
        }
    }

    /** Logs mobile in and starts the program; it opens MainActivity on the home tab. */
    static Launcher startAs(String mobile) throws Exception {
        TestSupport.login(mobile, PASSWORD);
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        Launcher launcher = Launcher.start();
        assertTrue(launcher.path(), launcher.last() instanceof MainActivity);
        return launcher;
    }

    /** Taps the banner at index (data.json "banners" order) once the carousel has them. */
    private static void tapBanner(MainActivity main, int index) throws Exception {
        ViewPager pager = main.findViewById(R.id.circleViewPager);
        waitFor(() -> pager.getAdapter() != null);
        ((View) pager.getAdapter().instantiateItem(pager, index)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened(Launcher launcher, Class<?> screen) throws Exception {
        Intent intent = launcher.started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachBannerOpensItsTarget() throws Exception {
        Launcher launcher = startAs(TestSupport.ORDINARY);
        MainActivity main = (MainActivity) launcher.last();

        tapBanner(main, 0);
        Intent course = opened(launcher, SecondCourseActivity.class);
        assertEquals(200, course.getIntExtra("id", 0));
        assertEquals("装修入门", course.getStringExtra("title"));
        tapBanner(main, 3);
        assertEquals("300", opened(launcher, LiveNoticeActivity.class).getStringExtra("videoId"));
        tapBanner(main, 4);
        assertEquals("600", opened(launcher, ClockInDetailsActivity.class).getStringExtra("id"));
        tapBanner(main, 5);
        assertTrue(opened(launcher, WebActivity.class).getStringExtra("url").contains("/consult_report/album_list.htm?"));
        tapBanner(main, 6);
        Intent goods = opened(launcher, WebActivity.class);
        assertEquals("商品详情", goods.getStringExtra("title"));
        assertTrue(goods.getStringExtra("url").contains("/goods/detail.htm?"));
        tapBanner(main, 7);
        assertEquals("1000", opened(launcher, RewardDetailsActivity.class).getStringExtra("id"));
        tapBanner(main, 8);
        Intent tools = opened(launcher, UtilGridActivity.class);
        assertEquals("700", tools.getStringExtra("firstCategory"));
        assertEquals("实用工具", tools.getStringExtra("title"));
        tapBanner(main, 9);
        Intent teaching = opened(launcher, WebActivity.class);
        assertEquals("教学视频", teaching.getStringExtra("title"));
        assertTrue(TestSupport.fetch(teaching.getStringExtra("url")).contains("入门教学视频"));
    }

    @Test
    public void paidVideoBannerChargesBaoziBeforeOpening() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        Launcher launcher = startAs(mobile);
        MainActivity main = (MainActivity) launcher.last();

        // Lecture 102 costs 5 包子; a new user has none.
        tapBanner(main, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "包子不足".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        assertTrue(launcher.started() == null);

        // Sharing lecture 100 earns 5 包子; then the banner pays and opens the lecture.
        post("https://api.appbackend.example/share/video.htm", "accessToken", UserCache.getUser().getAccessToken(), "videoId", "100");
        tapBanner(main, 1);
        assertEquals("包子支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("102", opened(launcher, VodDetailActivity.class).getStringExtra("videoId"));
        String detail = post("https://api.appbackend.example/video/detail.htm", "accessToken", UserCache.getUser().getAccessToken(), "id", "102");
        assertTrue(detail, detail.contains("\"isPay\":\"y\""));
        assertTrue(post("https://api.appbackend.example/my/fund.htm", "accessToken", UserCache.getUser().getAccessToken()).contains("\"baoziBalance\":0"));
    }

    @Test
    public void subTabsSwitchAndBackAndSearchOpens() throws Exception {
        Launcher launcher = startAs(TestSupport.STUDENT);
        MainActivity main = (MainActivity) launcher.last();
        ViewPager pager = main.findViewById(R.id.pager);
        int highlighted = application.getResources().getColor(R.color.login);

        main.findViewById(R.id.audio_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlighted, ((TextView) main.findViewById(R.id.tv_audio)).getCurrentTextColor());
        main.findViewById(R.id.clock_in_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.filtrate).getVisibility());
        main.findViewById(R.id.big_class_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(highlighted, ((TextView) main.findViewById(R.id.big_class)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.filtrate).getVisibility());
        // Nothing was published since the start: no sub-tab shows news.
        for (int dot : new int[] {R.id.big_class_red, R.id.audio_red, R.id.clock_in_red, R.id.util_red}) {
            assertEquals(View.GONE, main.findViewById(dot).getVisibility());
        }

        main.findViewById(R.id.search).performClick();
        opened(launcher, SearchActivity.class);
    }

    @Test
    public void bannerVideoPlaysOverTheHomeTab() throws Exception {
        Launcher launcher = startAs(TestSupport.FREE);
        MainActivity main = (MainActivity) launcher.last();

        tapBanner(main, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_layout).getVisibility());
        HomeVideoView video = main.findViewById(R.id.home_video);
        assertEquals("https://h5.example/video/spring.mp4", video.getCurrentUrl());
        assertTrue(launcher.started() == null);
        main.findViewById(R.id.video_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.video_layout).getVisibility());
    }
}
