/*
 * Robolectric tests that start VODActivity, AliVodActivity, AliLiveActivity and
 * MainContentFragment through their own entry points, after HomeTest.startAs has logged a user in
 * and launched the program. The VOD tests click the collect, like, reward, pay, task and comment
 * controls and check texts, dialogs and started intents, using helpers from VodDetailTest and
 * ClockInTest. The last test attaches three MainContentFragment instances to MainActivity and
 * waits for each list's first page. setUp clears the cached user and tearDown closes the screens
 * through TestSupport.
 */
package com.alritia.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.control.main.fragment.MainContentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.main.VodDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 77: the players and the home list that nothing opens, by their own starts. */
@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest {

    @Before
    public void setUp() {
        // Clears the cached user; each test then logs in through HomeTest.startAs.
        UserCache.clean();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    @Test
    public void vodActivityShowsTheLectureAndItsPageAsksToPay() throws Exception {
        // A fresh ordinary user has no balance. Both the shortage dialog after paying 10 and the
        // reward residue of 0 depend on that.
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        VODActivity.startIntent(launcher.last(), 150);
        VODActivity vod = launcher.follow();
        waitFor(() -> "直播回放：工地安全".equals(text(vod, R.id.title)));
        // The lecture page is a web view, and its loaded URL must be the /video/play.htm page.
        assertTrue(TestSupport.loadedUrl(vod).contains("/video/play.htm?"));

        vod.findViewById(R.id.collectLayout).performClick();
        waitFor(() -> "已收藏".equals(text(vod, R.id.collectTxt)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The count is parsed before the click so the wait can expect one more, for example 12
        // becoming 13.
        int likes = Integer.parseInt(text(vod, R.id.praiseTxt));
        vod.findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(text(vod, R.id.praiseTxt)));

        // The page hands over reason=notpay once the preview of this paid lecture is over.
        TestSupport.tap(vod, TestSupport.link(TestSupport.fetch(TestSupport.loadedUrl(vod)), "reason=notpay"));
        // The tapped reason=notpay link makes the screen ask for 10 to continue. Confirming with
        // no balance then shows the dialog titled with the shortage.
        assertEquals("免费时长已播完，继续看需要支付10个包子，是否确认支付？",
                VodDetailTest.dialogText(R.id.content));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "包子不足".equals(VodDetailTest.dialogText(R.id.title)));

        vod.findViewById(R.id.reward).performClick();
        waitFor(() -> "剩余包子数：0个".equals(VodDetailTest.dialogText(R.id.residue)));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // The task button starts a screen whose title and url extras point at the
        // /busywork/to_edit.htm page.
        vod.findViewById(R.id.task).performClick();
        Intent homework = launcher.started();
        assertEquals("交作业", homework.getStringExtra("title"));
        assertTrue(homework.getStringExtra("url").contains("/busywork/to_edit.htm?"));
    }

    @Test
    public void vodActivityShowsTheCoursesLecturesAndRewardsAndLikesAComment() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.newUser("ordinary"));
        // This call is made as the logged-in user before lecture 101 opens, so whatever it changes
        // on the server is in place when the screen loads.
        VodDetailTest.api("/share/video.htm", "videoId", "103");
        VODActivity.startIntent(launcher.last(), 101);
        VODActivity vod = launcher.follow();
        waitFor(() -> "第2讲 预算怎么做".equals(text(vod, R.id.title)));
        // The course's lectures, each with its picture.
        waitFor(() -> ((LinearLayout) vod.findViewById(R.id.videoLayout)).getChildCount() == 7);

        vod.findViewById(R.id.reward).performClick();
        // A residue of 5 followed by a reward of 5 leaves 0, which the fund check then confirms on
        // the server.
        waitFor(() -> "剩余包子数：5个".equals(VodDetailTest.dialogText(R.id.residue)));
        ShadowDialog.getLatestDialog().findViewById(R.id.reward5).performClick();
        TestSupport.toast("打赏成功");
        assertTrue(VodDetailTest.api("/my/fund.htm").contains("\"baoziBalance\":0"));
        // The reward reloads the lecture; its course's lectures are listed once still.
        TestSupport.waitForAnswers();
        assertEquals(7, ((LinearLayout) vod.findViewById(R.id.videoLayout)).getChildCount());

        ListView comments = vod.findViewById(R.id.commentList);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // The row is built straight from the adapter. After the like, a new getView for position 0
        // rebuilds the row from the adapter's current data for the comparison.
        View row = comments.getAdapter().getView(0, null, comments);
        int likes = Integer.parseInt(((TextView) row.findViewById(R.id.praiseNum)).getText().toString());
        row.findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.praiseNum)).getText().toString()));
    }

    @Test
    public void aliPlayersAndTheOldHomeListOpen() throws Exception {
        Launcher launcher = HomeTest.startAs(TestSupport.ORDINARY);
        MainActivity main = (MainActivity) launcher.last();
        // The two Aliyun player screens are only opened and checked not to be finishing.
        launcher.open(new Intent(main, AliVodActivity.class));
        assertFalse(launcher.last().isFinishing());
        launcher.open(new Intent(main, AliLiveActivity.class));
        assertFalse(launcher.last().isFinishing());

        // Each module shows the first page of its list: the live header, the articles, the tool categories.
        ListView live = homeList(main, MainContentFragment.BIG_CLASS_MODULE);
        ListView articles = homeList(main, MainContentFragment.PUNCH_CARD_MODULE);
        ListView categories = homeList(main, MainContentFragment.UTIL_MODULE);
        // One wait covers all three lists: the live list's intro must be shown, and the other two
        // lists must each have 5 rows.
        waitFor(() -> live.findViewById(R.id.intro) != null && live.findViewById(R.id.intro).isShown()
                && ClockInTest.rows(articles) == 5 && ClockInTest.rows(categories) == 5);
        assertEquals("老房翻新：水电改造怎么做", ClockInTest.text(live, R.id.intro));
        assertEquals("汝窑天青釉的烧成", ClockInTest.title(articles, 0));
        assertEquals("鉴定工具", ClockInTest.text(ClockInTest.row(categories, 0), R.id.title));
    }

    /** MainContentFragment of that module, put on the screen as a host would; returns its list. */
    private static ListView homeList(MainActivity main, int module) {
        // The fragment is made by hand. Its TYPE argument picks the module and must be set before
        // the fragment is added.
        MainContentFragment list = new MainContentFragment();
        Bundle args = new Bundle();
        args.putInt(MainContentFragment.TYPE, module);
        list.setArguments(args);
        // commitNow adds the fragment synchronously, so getView is non-null at once; R.id.loadMore
        // is the list inside its view.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, list).commitNow();
        return list.getView().findViewById(R.id.loadMore);
    }
}
