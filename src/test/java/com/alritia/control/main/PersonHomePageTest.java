/*
 * Robolectric tests of the personal home page. It is reached from the My screen's avatar for the
 * logged-in user, and from PersonIntroActivity for another user; the tests then follow the page's
 * avatar, homework and bounty sections to the screens and URLs they start. Both tests start from
 * MyTest.startAtMy and read views with MyTest's text helper, and setUp clears the cached user and
 * sets appFirstStart. The second test also opens the page for an id the server does not know and
 * checks that its sections start nothing.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.my.MyProclamationActivity;
import com.alritia.control.my.MyTest;
import com.alritia.control.reward.BigImagesActivity;
import com.alritia.entity.NoticeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.my.MyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 16 and 17: a user's home page (one's own from the My header, another's from a lecturer's intro). */
@RunWith(RobolectricTestRunner.class)
public class PersonHomePageTest {

    @Before
    public void setUp() {
        UserCache.clean();
        // Set here for both tests, before MyTest.startAtMy launches the program.
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    @Test
    public void myHeaderOpensMyHomePage() throws Exception {
        Launcher launcher = MyTest.startAtMy(TestSupport.STUDENT);
        MyTest.view(launcher.last(), R.id.headPortrait).performClick();
        Activity home = launcher.follow();
        waitFor(() -> "我的个人主页".equals(text(home, R.id.title)));
        assertEquals("李同学", text(home, R.id.name));
        assertEquals("设计专业在读。", text(home, R.id.intro));
        assertEquals("我的作业", text(home, R.id.taskTxt));
        // The bounties the user published and answered (the seeded student has three and four), newest first.
        ListView tasks = home.findViewById(R.id.taskList);
        // Polls for all 7 rows; position 6 is then the last row, the oldest entry.
        waitFor(() -> tasks.getAdapter().getCount() == 7);
        View oldest = tasks.getAdapter().getView(6, null, tasks);
        assertEquals("李同学揭榜了", ((TextView) oldest.findViewById(R.id.name)).getText().toString());
        assertEquals("放活性炭作用不大，主要靠通风。", ((TextView) oldest.findViewById(R.id.content)).getText().toString());

        home.findViewById(R.id.headPortrait).performClick();
        Intent big = launcher.started();
        assertEquals(BigImagesActivity.class.getName(), big.getComponent().getClassName());
        // The avatar click starts BigImagesActivity with PIC_LIST holding a JSON array with the
        // single avatar URL.
        assertEquals("[\"https://h5.example/img/avatar/3.png\"]", big.getStringExtra(BigImagesActivity.PIC_LIST));

        home.findViewById(R.id.taskLayout).performClick();
        Intent homework = launcher.started();
        assertEquals("我的作业", homework.getStringExtra("title"));
        // On one's own page the homework section opens /busywork/my.htm. Another user's page, in
        // the next test, opens /busywork/ta.htm with a different title.
        assertTrue(homework.getStringExtra("url").contains("/busywork/my.htm?"));
    }

    @Test
    public void lecturerIntroLeadsToTheLecturersHomePage() throws Exception {
        Launcher launcher = MyTest.startAtMy(TestSupport.ORDINARY);
        // As LiveNoticeActivity hands on a live notice's lecturer.
        NoticeData notice = new NoticeData();
        // The notice is filled by hand with lecturer id 4. PersonIntroActivity shows its fields as
        // name, intro and content.
        notice.setUserId(4);
        notice.setUserName("张掌柜");
        notice.setAvatarUrl("https://h5.example/img/avatar/4.png");
        notice.setUserIntroduction("带团队做工程，也讲课。");
        notice.setUserDescription("十年工程经验，主讲施工管理。");
        PersonIntroActivity.startActivity(launcher.last(), notice);
        Activity intro = launcher.follow();
        assertEquals("张掌柜", text(intro, R.id.name));
        assertEquals("带团队做工程，也讲课。", text(intro, R.id.intro));
        assertEquals("十年工程经验，主讲施工管理。", text(intro, R.id.content));

        // Tapping the intro's avatar opens the home page of user 4.
        intro.findViewById(R.id.head_portrait).performClick();
        Activity home = launcher.follow();
        waitFor(() -> "张掌柜的个人主页".equals(text(home, R.id.title)));
        assertEquals("Ta的作业", text(home, R.id.taskTxt));
        home.findViewById(R.id.taskLayout).performClick();
        WebActivity homework = launcher.follow();
        assertEquals("Ta的作业", homework.getIntent().getStringExtra("title"));
        // The loaded URL must be /busywork/ta.htm with personId=4 in its query.
        assertTrue(TestSupport.loadedUrl(homework), TestSupport.loadedUrl(homework).matches(".*/busywork/ta\\.htm\\?.*personId=4.*"));
        // A lecture on the page opens everyone's homework for it (查看作业).
        TestSupport.tap(homework, TestSupport.link(TestSupport.fetch(TestSupport.loadedUrl(homework)), "native=1"));
        // The tapped native=1 link starts a screen. Its url extra is fetched to check the homework
        // text it serves.
        Intent look = launcher.started();
        assertEquals("查看作业", look.getStringExtra("title"));
        assertTrue(TestSupport.fetch(look.getStringExtra("url")).contains("每一步的工期都列在表里"));

        home.findViewById(R.id.rewardLayout).performClick();
        Activity bounties = launcher.follow();
        assertTrue(bounties instanceof MyProclamationActivity);
        // The bounty section hands the user id on as the string extra id.
        assertEquals("4", bounties.getIntent().getStringExtra("id"));

        // A user the server does not know: his sections open nothing.
        PersonHomePageActivity.startIntent(bounties, "999");
        Activity unknown = launcher.follow();
        TestSupport.toast("用户不存在");
        unknown.findViewById(R.id.taskLayout).performClick();
        unknown.findViewById(R.id.rewardLayout).performClick();
        assertNull(launcher.started());
    }
}
