/*
 * Robolectric tests that drive the home tab's course grid and a course's lecture grid through
 * their real views and adapters, and check what the app shows against replies from its backend.
 * Each test logs in through HomeTest.startAs, which leaves MainActivity on top of the Launcher,
 * then taps rows with tapRow and loads the next page with scrollToTheEnd. Screens opened by a tap
 * are taken with launcher.follow, while launches that are only checked are read as intents with
 * launcher.started. setUp clears the cached user and tearDown closes the screens, so no login or
 * open screen carries over from one test to the next.
 */
package com.alritia.control.main;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.entity.VideoListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import in.srain.cube.views.loadmore.LoadMoreGridView;

import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 32 and 33: the courses of the home tab (大课) and a course's lectures. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Before
    public void setUp() {
        // Clearing the cached user makes each test start logged out; the user comes from the login
        // inside HomeTest.startAs.
        UserCache.clean();
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened, so launcher.last() in the next test cannot land on
        // one of them.
        TestSupport.closeScreens();
    }

    /** The course grid of BigClassFragment, the home tab's first sub-tab. */
    static LoadMoreGridView courseGrid(MainActivity main) {
        // Fragment.getView is null until the fragment has built its view, so this only works after
        // MainActivity has laid out the pager.
        ViewPager pager = main.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.loadMore);
    }

    /** Taps the row at position of a grid, on the view its adapter binds the click to. */
    static void tapRow(LoadMoreGridView grid, int position) {
        // A null convertView makes the adapter build a fresh row bound to position; the click goes
        // to R.id.layout because that is the view holding the row's listener.
        grid.getOriginalAdapter().getView(position, null, grid).findViewById(R.id.layout).performClick();
        // Runs the work the click posted to the main looper, such as an activity start, so the
        // caller can check the launcher right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ListAdapter adapter, LoadMoreGridView grid, int position, int id) {
        // The row is rebuilt on each call, so it reflects the adapter's current data; the adapter
        // is passed separately so callers can choose the original adapter, whose positions skip
        // any header.
        return ((TextView) adapter.getView(position, null, grid).findViewById(id)).getText().toString();
    }

    /** Drags the grid from its top up to its end, as a user does for the next page, and waits until it holds count rows. */
    static void scrollToTheEnd(LoadMoreGridView grid, int count) throws Exception {
        // Starting from the top makes every drag begin at the same place, whatever an earlier call
        // left selected.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // All events share this down time and their event times advance 100 ms per step, so the
        // gesture reads as a steady drag.
        long now = SystemClock.uptimeMillis();
        // The drag starts at the horizontal middle, 10 px above the bottom edge, so all 40 moves
        // stay inside the grid.
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 10f;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 40 moves of 25 px drag the finger up 1000 px over 4000 ms; the up event at 4100 ms ends
        // at the same y, so the release adds no jump.
        for (int step = 1; step <= 40; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 100, MotionEvent.ACTION_MOVE, x, y - step * 25, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 4100, MotionEvent.ACTION_UP, x, y - 1000, 0));
        // The grid settles, waits 1.5 s and asks for the next page.
        for (int waited = 0; waited < 100 && grid.getOriginalAdapter().getCount() != count; waited++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If the page never came, this fails and shows the row count the grid reached.
        assertEquals(count, grid.getOriginalAdapter().getCount());
    }

    /** Opens course 200 (装修入门) from the course grid. */
    static SecondCourseActivity openFirstCourse(Launcher launcher) throws Exception {
        // launcher.last() must be MainActivity here, as HomeTest.startAs leaves it.
        LoadMoreGridView grid = courseGrid((MainActivity) launcher.last());
        // The adapter is null until the first page arrives, so it is null-checked before being
        // counted.
        waitFor(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() > 0);
        tapRow(grid, 0);
        return launcher.follow();
    }

    /** Whether /video/index.htm shows the live header followed ("y") for the app's user. */
    private static String followed() throws Exception {
        // Reads data.videoLive.isSubScribe from the reply; a missing object on the way fails with
        // a NullPointerException instead of returning null.
        return JSON.parseObject(TestSupport.post("https://api.appbackend.example/video/index.htm", "accessToken",
                UserCache.getUser().getAccessToken())).getJSONObject("data").getJSONObject("videoLive").getString("isSubScribe");
    }

    @Test
    public void courseGridPagesAndOpensACourse() throws Exception {
        // A new account starts with the live unfollowed, so the first label is known.
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        LoadMoreGridView grid = courseGrid((MainActivity) launcher.last());
        // The first page holds 5 courses; scrollToTheEnd later brings the total to 7.
        waitFor(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() == 5);

        // The live header: the first live, followed and unfollowed on the server, opening the live.
        View header = grid.getAdapter().getView(0, null, grid);
        // Position 0 of grid.getAdapter() is the header, while the original adapter counts courses
        // from 0; the header view is kept so the same view is clicked and read across both
        // toggles.
        assertEquals("老房翻新：水电改造怎么做", ((TextView) header.findViewById(R.id.intro)).getText().toString());
        TextView concern = header.findViewById(R.id.concern);
        assertEquals("关注", concern.getText().toString());
        concern.performClick();
        waitFor(() -> "已关注".equals(concern.getText().toString()));
        assertEquals("y", followed());
        // Unfollowing goes through a confirmation dialog, which must be confirmed before the label
        // changes back.
        concern.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "关注".equals(concern.getText().toString()));
        assertEquals("n", followed());
        header.findViewById(R.id.liveLayout).performClick();
        // started() only reads the intent, so the live screen is never created in this test.
        Intent live = launcher.started();
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("300", live.getStringExtra("videoId"));

        assertEquals("装修入门", text(grid.getOriginalAdapter(), grid, 0, R.id.text_view));
        // The second page adds 2 courses, 5 + 2 = 7.
        scrollToTheEnd(grid, 7);
        assertEquals("工地管理", text(grid.getOriginalAdapter(), grid, 6, R.id.text_view));

        // Row 1 of the original adapter is the second course, not the header.
        tapRow(grid, 1);
        SecondCourseActivity course = launcher.follow();
        assertEquals("水电工艺", ((TextView) course.findViewById(R.id.title)).getText().toString());
        LoadMoreGridView lectures = course.findViewById(R.id.grid_view);
        // The lecture grid loads on its own after the screen opens, so its count is awaited.
        waitFor(() -> lectures.getOriginalAdapter().getCount() == 2);
        assertEquals("强电与弱电", text(lectures.getOriginalAdapter(), lectures, 0, R.id.tv_title));
        assertEquals("张掌柜", text(lectures.getOriginalAdapter(), lectures, 0, R.id.tv_name));

        // The same course, opened through the starter that takes the course item.
        SecondCourseActivity.actionStart(course, (VideoListData.CourseList) grid.getOriginalAdapter().getItem(1));
        // actionStart was given the open course screen as its context, so this is a second screen
        // on top; getItem(1) is the row tapped before, so both routes must show the same title and
        // the same 2 lectures.
        SecondCourseActivity again = launcher.follow();
        assertEquals("水电工艺", ((TextView) again.findViewById(R.id.title)).getText().toString());
        LoadMoreGridView sameLectures = again.findViewById(R.id.grid_view);
        waitFor(() -> sameLectures.getOriginalAdapter().getCount() == 2);
    }

    @Test
    public void lecturesPageAndAskAFreeUserToUpgrade() throws Exception {
        // FREE is a fixed account without membership, which the member-only check below relies on.
        Launcher launcher = HomeTest.startAs(TestSupport.FREE);
        SecondCourseActivity course = openFirstCourse(launcher);
        LoadMoreGridView lectures = course.findViewById(R.id.grid_view);
        waitFor(() -> lectures.getOriginalAdapter().getCount() == 5);
        // The second page adds 2 lectures, 5 + 2 = 7.
        scrollToTheEnd(lectures, 7);
        assertEquals("第7讲 竣工验收", text(lectures.getOriginalAdapter(), lectures, 6, R.id.tv_title));

        // Lecture 2 is for members: the free user is offered the membership instead.
        tapRow(lectures, 1);
        // The dialog text is checked before confirming, while the tap has started nothing yet.
        assertEquals("该内容仅限会员查看，是否前往购买会员？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertNull(launcher.started());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Only the confirm button starts the membership purchase screen, named by its title extra.
        assertEquals("购买会员", launcher.started().getStringExtra("title"));

        // Lecture 1 is open to everyone.
        tapRow(lectures, 0);
        // A free lecture starts VodDetailActivity directly, with no dialog in between.
        Intent play = launcher.started();
        assertEquals(VodDetailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("100", play.getStringExtra("videoId"));
    }
}
