package com.alritia.control.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.main.ClockInTest.baozi;
import static com.alritia.control.main.ClockInTest.dialog;
import static com.alritia.control.main.ClockInTest.dialogText;
import static com.alritia.control.main.ClockInTest.rows;
import static com.alritia.control.main.ClockInTest.scrollToEnd;
import static com.alritia.control.main.ClockInTest.tapRow;
import static com.alritia.control.main.ClockInTest.text;
import static com.alritia.control.main.ClockInTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 68 and 69: search by hot word or keyword, and each kind's full list of results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Launcher launcher;

    @Before
    public void setUp() {
        UserCache.clean();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Starts the program as mobile and taps the home tab's search box; returns SearchActivity once it shows the hot words. */
    private SearchActivity openSearch(String mobile) throws Exception {
        launcher = HomeTest.startAs(mobile);
        launcher.last().findViewById(R.id.search).performClick();
        SearchActivity search = launcher.follow();
        TagFlowLayout tags = search.findViewById(R.id.hotSearch);
        waitFor(() -> tags.getChildCount() == 5);
        return search;
    }

    /** Taps the hot word at index; returns the result screen once it shows its groups. */
    private ListView tapHotWord(SearchActivity search, int index) throws Exception {
        ((TagFlowLayout) search.findViewById(R.id.hotSearch)).getChildAt(index).performClick();
        return results(launcher.follow());
    }

    /** Types the words in the screen's search box and presses Enter. */
    private static void type(Activity screen, String words) {
        EditText input = screen.findViewById(R.id.inputSearch);
        input.setText(words);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView results(SearchResultActivity result) throws Exception {
        ListView list = result.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Each group the result screen shows: its kind and its count. */
    private static List<String> groups(ListView list) {
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            groups.add(text(row, R.id.type) + " " + text(row, R.id.resultNum));
        }
        return groups;
    }

    /** Taps 查看全部 of the group at index; returns the list of that kind once its first page is in. */
    private <T extends AbsListView> T seeAll(ListView results, int index) throws Exception {
        results.getAdapter().getView(index, null, results).findViewById(R.id.lookAll).performClick();
        Activity all = launcher.follow();
        T list = all.findViewById(all instanceof SearchUtilActivity ? R.id.loadMoreGird : R.id.loadMoreList);
        waitFor(() -> rows(list) > 0);
        return list;
    }

    /** The count above a full list: "在工具下共搜索到“釉”相关内容 5 篇". */
    private static String header(AbsListView list) {
        return text(((Adapter) list.getAdapter()).getView(0, null, list), R.id.title);
    }

    @Test
    public void hotWordOrTypedKeywordShowsEachKindFound() throws Exception {
        SearchActivity search = openSearch(TestSupport.STUDENT);
        assertEquals("窑", ((TextView) ((TagFlowLayout) search.findViewById(R.id.hotSearch)).getChildAt(1)).getText().toString());

        ListView found = tapHotWord(search, 1);
        assertTrue(search.isFinishing());
        assertEquals("1651", launcher.last().getIntent().getStringExtra(SearchResultActivity.HOT_WORDS_ID));
        assertEquals(Arrays.asList("打卡 共5个 文章", "咨询报告 共1个 咨询报告", "音频 共2个 音频"), groups(found));
        assertEquals("汝窑天青釉的烧成", text(found.getAdapter().getView(0, null, found), R.id.title));

        // A new keyword on the result screen searches that keyword, not the hot word (§6 #13).
        SearchResultActivity before = (SearchResultActivity) launcher.last();
        type(before, "验收");
        assertTrue(before.isFinishing());
        SearchResultActivity result = launcher.follow();
        assertNull(result.getIntent().getStringExtra(SearchResultActivity.HOT_WORDS_ID));
        ListView list = results(result);
        assertEquals(Arrays.asList("悬赏 共1个 悬赏", "大课 共2个 视频"), groups(list));
        View task = list.getAdapter().getView(0, null, list);
        assertEquals("工地上的瓷砖空鼓率多少算合格？验收时该怎么敲？", text(task, R.id.rewardIntro));
        task.findViewById(R.id.rewardLayout).performClick();
        assertEquals("1002", launcher.started().getStringExtra("id"));
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsTheEmptyState() throws Exception {
        SearchActivity search = openSearch(TestSupport.ORDINARY);
        type(search, "   ");
        assertEquals("请输入要搜索的文章、视频、悬赏", ShadowToast.getTextOfLatestToast());
        assertNull(launcher.started());

        type(search, "琉璃瓦");
        SearchResultActivity result = launcher.follow();
        waitFor(() -> result.findViewById(R.id.searchNullLayout).getVisibility() == View.VISIBLE);
        assertEquals("没有找到“琉璃瓦”相关结果", text(result, R.id.searchTxt));
    }

    @Test
    public void eachKindListsAllItsResultsAndOpensThem() throws Exception {
        SearchActivity search = openSearch(TestSupport.PONTIL);
        ListView glaze = tapHotWord(search, 0);
        assertEquals(Arrays.asList("打卡 共1个 文章", "工具 共5个 结果", "音频 共2个 音频"), groups(glaze));

        // Tools: the hot word's five; a paid one (20 包子) is paid for before it opens.
        AbsListView tools = seeAll(glaze, 1);
        assertEquals("在工具下共搜索到“釉”相关内容 5 篇", header(tools));
        assertEquals("老釉新釉对比", title(tools, 3));
        long baozi = baozi();
        tapRow(tools, 3);
        assertEquals("查看该工具需要支付20个包子，是否确认支付？", dialogText(R.id.content));
        dialog().findViewById(R.id.confirm).performClick();
        UtilDetailActivity tool = launcher.follow();
        assertEquals("756", tool.getIntent().getStringExtra("id"));
        assertEquals(baozi - 20, baozi());

        // Audio: the album whose title has the word and the one with a track that has it.
        AbsListView audio = seeAll(glaze, 2);
        assertEquals(2, rows(audio));
        assertEquals("修复手记", title(audio, 1));
        tapRow(audio, 1);
        assertEquals(406, launcher.started().getIntExtra("id", 0));

        // Articles, paged: seven have 的.
        type((SearchResultActivity) glaze.getContext(), "的");
        ListView of = results(launcher.follow());
        assertEquals("大课 共2个 视频", groups(of).get(1));
        AbsListView articles = seeAll(of, 2);
        assertEquals("在打卡下共搜索到“的”相关内容 7 篇", header(articles));
        assertEquals(5, rows(articles));
        scrollToEnd(articles);
        waitFor(() -> rows(articles) == 7);
        assertEquals("宋瓷的器型之美", title(articles, 6));
        tapRow(articles, 1);
        assertEquals("602", launcher.started().getStringExtra("id"));

        // Bounties and lectures.
        AbsListView tasks = seeAll(of, 0);
        tapRow(tasks, 0);
        assertEquals(RewardDetailsActivity.class.getName(), launcher.started().getComponent().getClassName());
        AbsListView videos = seeAll(of, 1);
        tapRow(videos, 0);
        Intent lecture = launcher.started();
        assertEquals(VodDetailActivity.class.getName(), lecture.getComponent().getClassName());
        assertEquals("102", lecture.getStringExtra("videoId"));

        // Report albums: the album whose reports' titles have the word opens its page.
        type((SearchResultActivity) of.getContext(), "拍卖");
        AbsListView albums = seeAll(results(launcher.follow()), 0);
        tapRow(albums, 0);
        Intent album = launcher.started();
        assertEquals(WebActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("851", album.getStringExtra("str"));
    }

    @Test
    public void pontilArticleOpenedFromTheFullListIsRefusedToAFreeUser() throws Exception {
        type(openSearch(TestSupport.FREE), "的");
        AbsListView articles = seeAll(results(launcher.follow()), 2);
        scrollToEnd(articles);
        waitFor(() -> rows(articles) == 7);
        // The list opens the article as it is (SearchClockInAdapter); its page is the server's to refuse.
        tapRow(articles, 6);
        ClockInDetailsActivity details = launcher.follow();
        assertEquals("607", details.getIntent().getStringExtra("id"));
        String page = TestSupport.fetch(TestSupport.loadedUrl(details));
        assertTrue(page, page.contains("您的会员身份无权查看此内容"));
    }
}
