/*
 * Drives the My screen's 收藏 list end to end against the test server. A fresh student account first
 * favourites two items of seven kinds: five kinds through their favourite endpoints and two by
 * posting the form their server pages carry. Each collection screen is then opened from the 收藏
 * screen. For most kinds the test checks the two texts in newest-first order, taps the first item,
 * unfavourites that item and reopens the collection to find one left. The fields launcher and
 * collect are set inside the test, and open, close and reopen rely on both; tearDown closes
 * whatever screens remain.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.RefreshGridActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.main.HomeTest;
import com.alritia.control.main.UtilDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.loadedUrl;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 70: My → 收藏, the user's collections of each kind. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /**
     * Base address for every endpoint that toggle posts to.
     */
    private static final String API = "https://api.appbackend.example";

    private Launcher launcher;
    private CollectActivity collect;

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /**
     * Reads the cached user, so it works only after startAtMy has logged the new account in.
     */
    private static String token() {
        return UserCache.getUser().getAccessToken();
    }

    /** Favourites, or unfavourites, each item as its screen does: the endpoint it calls, with the item's id under name. */
    private static void toggle(String path, String name, String... ids) throws Exception {
        for (String id : ids) {
            // A retCode of "10000" counts as success; any other answer fails the test at the item
            // that caused it.
            assertTrue(post(API + path, "accessToken", token(), name, id).contains("\"retCode\":\"10000\""));
        }
    }

    /** Presses the 收藏 button of a server page as its web view does: posts the page's form; returns the page it answers. */
    private static String pressFavourite(String pageUrl) throws Exception {
        String html = fetch(pageUrl);
        // Only the first form on the page is used; if there is none, the assertion fails with the
        // whole page as its message.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(html);
        assertTrue(html, form.find());
        List<String> fields = new ArrayList<>();
        // Each hidden input adds its name and then its value, so fields alternates name and value
        // in document order, the same pair layout that toggle passes to post.
        Matcher field = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (field.find()) {
            fields.add(field.group(1));
            fields.add(field.group(2));
        }
        return post(pageUrl.replaceFirst("(https://[^/]*).*", "$1") + form.group(1), fields.toArray(new String[0]));
    }

    private static String page(String url, String id) {
        // The query carries the cached token, the item id and a fixed h5Version.
        return url + "?accessToken=" + token() + "&id=" + id + "&h5Version=1.0.0";
    }

    /** Taps the row of 收藏; returns the screen it opens. */
    private Activity open(int row) throws Exception {
        // Needs collect to be the screen in front; the tap starts the row's screen and follow
        // hands it back.
        collect.findViewById(row).performClick();
        return launcher.follow();
    }

    /** The list of a collection's screen. */
    private static AbsListView list(Activity screen) {
        // Grid screens keep their items in loadMoreGird, the audio screen in list_view and every
        // other screen in loadMoreList.
        return screen.findViewById(screen instanceof RefreshGridActivity ? R.id.loadMoreGird
                : screen instanceof FavoriteAudioActivity ? R.id.list_view : R.id.loadMoreList);
    }

    /** Waits for the collection to show its items; returns their texts (view textId of each), in order. */
    private static List<String> items(Activity screen, int textId, int count) throws Exception {
        AbsListView list = list(screen);
        // The list's adapter is a wrapper. The wait ends only when the inner adapter holds exactly
        // count rows, so a row left over from before keeps it waiting.
        waitFor(() -> list.getAdapter() != null && ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
        ListAdapter rows = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with no view to recycle, so its text comes from the
            // adapter's binding and not from what happens to be laid out.
            texts.add(((TextView) rows.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the view tapId of the collection's first item. */
    private static void tapFirst(Activity screen, int tapId) {
        AbsListView list = list(screen);
        ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(tapId).performClick();
        // Running the main looper lets work posted by the click, such as starting a screen, happen
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the screen in front with its back button. */
    private void close() {
        // Presses the front screen's own back button, then has the launcher pop that screen so the
        // one beneath is in front again.
        launcher.last().findViewById(R.id.back).performClick();
        launcher.back();
    }

    /** Opens the collection again; returns its items, one fewer now. */
    private List<String> reopen(int row, int textId, int count) throws Exception {
        // The collection is closed after reading it, so 收藏 is back in front for the next open.
        List<String> items = items(open(row), textId, count);
        close();
        return items;
    }

    private static int icon(Activity screen) {
        // The resource the more_img drawable was created from; this tells the two favourite icons
        // apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.more_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachCollectionHoldsWhatWasFavouritedUntilItIsUnfavourited() throws Exception {
        // A new account, so each collection holds only what this test favourites.
        String mobile = TestSupport.newUser("student");
        UserCache.clean();
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        launcher = MyTest.startAtMy(mobile);
        // Two items of each kind, favourited on their screens.
        toggle("/favorite/video.htm", "videoId", "100", "103");
        toggle("/favorite/article.htm", "articleId", "601", "604");
        toggle("/favorite/task.htm", "taskId", "1003", "1004");
        toggle("/favorite/consult_report.htm", "consultReportId", "851", "853");
        toggle("/favorite/audio_content.htm", "id", "450", "458");
        for (String id : new String[] {"751", "753"}) {
            // The answered page offering 取消收藏 is how the test knows the album is now favourited.
            assertTrue(pressFavourite(page("https://api.appserver.example/consult_report/album_detail.htm", id)).contains("取消收藏"));
        }
        for (String id : new String[] {"1104", "1105"}) {
            assertTrue(pressFavourite(page("https://api.shop.example/goods/detail.htm", id)).contains("取消收藏"));
        }
        // Opens 收藏 from My; every later open and reopen taps rows of this screen.
        MyTest.view(launcher.last(), R.id.collect).performClick();
        collect = launcher.follow();

        // 大课, 打卡, 悬赏: the latest first; each opens its screen, where it is unfavourited.
        Activity videos = open(R.id.bigClass);
        // Video 103 was favourited after 100, so its title comes first, as the started intent
        // below confirms.
        assertEquals(Arrays.asList("第4讲 拆改与砌墙", "第1讲 认识装修流程"), items(videos, R.id.title, 2));
        tapFirst(videos, R.id.mainLayout);
        // The video screen receives its id under videoId, while the article and task screens
        // receive theirs under id.
        assertEquals("103", launcher.started().getStringExtra("videoId"));
        // The same endpoint and parameters that favourited 103 now remove it.
        toggle("/favorite/video.htm", "videoId", "103");
        close();
        assertEquals(Arrays.asList("第1讲 认识装修流程"), reopen(R.id.bigClass, R.id.title, 1));

        Activity articles = open(R.id.clockIn);
        assertEquals(Arrays.asList("钧窑窑变的秘密", "汝窑天青釉的烧成"), items(articles, R.id.title, 2));
        tapFirst(articles, R.id.mainLayout);
        assertEquals("604", launcher.started().getStringExtra("id"));
        toggle("/favorite/article.htm", "articleId", "604");
        close();
        assertEquals(Arrays.asList("汝窑天青釉的烧成"), reopen(R.id.clockIn, R.id.title, 1));

        Activity tasks = open(R.id.reward);
        assertEquals(Arrays.asList("小户型客厅刷什么颜色显得大？", "木地板起拱了怎么处理？"), items(tasks, R.id.intro, 2));
        tapFirst(tasks, R.id.mainLayout);
        assertEquals("1004", launcher.started().getStringExtra("id"));
        toggle("/favorite/task.htm", "taskId", "1004");
        close();
        assertEquals(Arrays.asList("木地板起拱了怎么处理？"), reopen(R.id.reward, R.id.intro, 1));

        // 工具 and 商品: their pages, opened from the grid, unfavourite them.
        Activity tools = open(R.id.util);
        assertEquals(Arrays.asList("放大镜观察法", "釉面气泡对照表"), items(tools, R.id.title, 2));
        tapFirst(tools, R.id.mainLayout);
        // The tool opens a detail screen whose web view loads the tool's page. Its form, pressed
        // once more, answers without 取消收藏, meaning the tool is no longer favourited.
        UtilDetailActivity tool = launcher.follow();
        WebView web = tool.findViewById(R.id.web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(pressFavourite(shadowOf(web).getLastLoadedUrl()).contains("取消收藏"));
        // Two closes are needed: the first leaves the detail screen and the second leaves the tool
        // grid.
        close();
        close();
        assertEquals(Arrays.asList("釉面气泡对照表"), reopen(R.id.util, R.id.title, 1));

        Activity goods = open(R.id.goods);
        assertEquals(Arrays.asList("安全帽", "钢卷尺 5 米"), items(goods, R.id.intro, 2));
        tapFirst(goods, R.id.mainLayout);
        WebActivity detail = launcher.follow();
        assertFalse(pressFavourite(loadedUrl(detail)).contains("取消收藏"));
        close();
        close();
        assertEquals(Arrays.asList("钢卷尺 5 米"), reopen(R.id.goods, R.id.intro, 1));

        // 咨询报告: a page of the albums; an album's page unfavourites it.
        WebActivity reports = (WebActivity) open(R.id.report);
        String page = fetch(loadedUrl(reports));
        // Album 853 was favourited after 751 and 753; its 修复行业报告 is listed before the other
        // album's title and is gone once 853 is unfavourited.
        assertTrue(page.indexOf("修复行业报告") < page.indexOf("2026宋瓷拍卖年报"));
        TestSupport.tap(reports, link(page, "native=albumList&id=853"));
        WebActivity album = launcher.follow();
        // The album screen first shows one favourite icon; a tap on it must switch it to the other
        // before the report list is fetched again.
        waitFor(() -> icon(album) == R.mipmap.collect_big_t);
        album.findViewById(R.id.more_img).performClick();
        waitFor(() -> icon(album) == R.mipmap.collect_big_f);
        close();
        assertFalse(fetch(loadedUrl(reports)).contains("修复行业报告"));
        close();

        // 音频: the tracks; one opens its album.
        Activity audio = open(R.id.audio);
        assertEquals(Arrays.asList("老铺掌故-招牌", "说庄-第一集 开张"), items(audio, R.id.tv_title, 2));
        tapFirst(audio, R.id.ly_play);
        // The track's play button opens an album whose id is passed as an int extra; the default
        // of 0 makes a missing extra fail here.
        assertEquals(403, launcher.started().getIntExtra("id", 0));
        // Track 458 is the newer favourite and the first row, so it is the one removed.
        toggle("/favorite/audio_content.htm", "id", "458");
        close();
        assertEquals(Arrays.asList("说庄-第一集 开张"), reopen(R.id.audio, R.id.tv_title, 1));
    }
}
