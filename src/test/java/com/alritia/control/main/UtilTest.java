/*
 * Robolectric tests that walk the tool tab as a user would and check each step against the
 * backend. Each test first calls openTools or openToolGrid, which sets the shared launcher. Later
 * follow and started calls read the screens and intents that launcher saw, so the other helpers
 * only work after one of those two has run. Paid steps compare the baozi balance before and after,
 * and then ask the backend directly with post and token. DrawnWebView is a shadow that one test
 * switches on through @Config, so the web view can hand out a picture for the screenshot link.
 */
package com.alritia.control.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.control.WebActivity;
import com.alritia.control.main.fragment.UtilFragment;
import com.alritia.view.pdf.PDFViewActivity;
import com.eldetec.android.geek.utils.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.loadedUrl;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.tap;
import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.main.ClockInTest.baozi;
import static com.alritia.control.main.ClockInTest.dialog;
import static com.alritia.control.main.ClockInTest.dialogText;
import static com.alritia.control.main.ClockInTest.fragment;
import static com.alritia.control.main.ClockInTest.rows;
import static com.alritia.control.main.ClockInTest.scrollToEnd;
import static com.alritia.control.main.ClockInTest.startAt;
import static com.alritia.control.main.ClockInTest.tapRow;
import static com.alritia.control.main.ClockInTest.text;
import static com.alritia.control.main.ClockInTest.title;
import static com.alritia.control.main.ClockInTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 46–49: the tool tab's categories and featured reports, the tool grid, a tool's page and report, a report album. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Backend base that the tests post to directly, so that what the screens did is checked on the
     * server and not only in the views.
     */
    private static final String API = "https://api.appbackend.example";

    /**
     * Set by openTools, the first call of every test; follow and started in the helpers and tests
     * read this launcher.
     */
    private Launcher launcher;

    /**
     * Closes every screen after each test, so the next test's launcher starts from no open
     * activity.
     */
    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Logs the user in and opens the home tab's 工具 page; returns its list once loaded. */
    private ListView openTools(String mobile) throws Exception {
        // startAt logs in as mobile and opens the tab with this id. The list lives in the
        // UtilFragment's view, not in the activity's own layout.
        launcher = startAt(mobile, R.id.util_layout);
        ListView list = fragment(launcher.last(), UtilFragment.class).getView().findViewById(R.id.loadMore);
        // Five rows is the size of the first page here; a page of any other size would never meet
        // the condition.
        waitFor(() -> rows(list) == 5);
        return list;
    }

    /** From the 工具 page: the category 鉴定工具, then its 釉面鉴定, whose tool grid it returns once loaded. */
    private AbsListView openToolGrid(String mobile) throws Exception {
        // Row 0 is the first category. follow then returns the list screen that this tap started.
        tapRow(openTools(mobile), 0);
        // follow is generic, so the type witness picks the screen class whose findViewById is
        // called.
        AbsListView categories = launcher.<UtilListActivity>follow().findViewById(R.id.loadMoreList);
        // The sub-category list also loads a first page of five before its first row can be
        // tapped.
        waitFor(() -> rows(categories) == 5);
        tapRow(categories, 0);
        // The grid's view id is spelled loadMoreGird, exactly as the layout declares it.
        AbsListView grid = launcher.<UtilGridActivity>follow().findViewById(R.id.loadMoreGird);
        waitFor(() -> rows(grid) == 5);
        return grid;
    }

    /** Taps the header row (a featured report album) at index. */
    private static void tapHeader(ListView list, int index) {
        // With header views, the ListView's adapter is Android's header-wrapping adapter, whose
        // first positions are the headers. Index 0 or 1 therefore picks one of the two report
        // headers, not a category.
        list.getAdapter().getView(index, null, list).performClick();
        // Runs the work the click posted on the main looper, so the started activity is on record
        // before launcher.started is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the "data" object of a JSON answer, for checks on single backend fields.
     */
    private static JSONObject data(String answer) {
        return JSON.parseObject(answer).getJSONObject("data");
    }

    private static int icon(Activity screen) {
        // Reads which drawable resource the favourite image was built from, so it can be compared
        // with the R.mipmap ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.more_img)).getDrawable()).getCreatedFromResId();
    }

    /** The device's storage: mounted, and the app may use it. */
    private static void grantStorage() {
        // Storage must be mounted with both permissions granted before the screenshot is written
        // or the PDF is cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void categoriesPageByPageUnderTwoReportHeaders() throws Exception {
        ListView list = openTools(TestSupport.STUDENT);
        // The two report headers: ListView keeps them apart from the adapter's category rows.
        assertEquals(2, list.getHeaderViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026宋瓷拍卖年报", text(first, R.id.title));
        assertEquals("¥ 80", text(first, R.id.tv_price));
        // title(list, 0) reads the first category, not a header, so the helper counts past the
        // headers.
        assertEquals("鉴定工具", title(list, 0));
        // Every page carries the reports; their rows stay two (§6 #19).
        scrollToEnd(list);
        waitFor(() -> rows(list) == 6);
        assertEquals("市场行情", title(list, 5));
        assertEquals(2, list.getHeaderViewsCount());

        tapHeader(list, 1);
        // started only reads the intent without following it; the album's title, id and url travel
        // as extras.
        Intent album = launcher.started();
        assertEquals("五大名窑收藏指南", album.getStringExtra("title"));
        assertEquals("852", album.getStringExtra("str"));
        assertTrue(fetch(album.getStringExtra("url")).contains("汝窑与官窑 ¥20"));
    }

    @Test
    public void subCategoriesToolGridAndPayingForATool() throws Exception {
        AbsListView grid = openToolGrid(TestSupport.PONTIL);
        assertEquals("釉面鉴定", text(launcher.last(), R.id.title));
        assertEquals("釉色比色卡", title(grid, 1));
        // Page two of the grid adds two tools, so 5 becomes 7.
        scrollToEnd(grid);
        waitFor(() -> rows(grid) == 7);

        // Balance read before paying. Tapping the paid tool and confirming must take exactly 30;
        // from 100, for example, it leaves 70.
        long before = baozi();
        tapRow(grid, 1);
        assertEquals("查看该工具需要支付30个包子，是否确认支付？", dialogText(R.id.content));
        dialog().findViewById(R.id.confirm).performClick();
        UtilDetailActivity detail = launcher.follow();
        assertEquals(before - 30, baozi());
        assertTrue(detail.getIntent().getStringExtra("url").contains("/consult_report/album_detail.htm"));
        // Reads the tool list for second category 711 straight from the backend. Its item 1 should
        // be the tool just bought, now marked paid.
        JSONObject tool = JSON.parseObject(post(API + "/tool/list.htm", "accessToken", token(), "secondCategory", "711"))
                .getJSONArray("data").getJSONObject(1);
        assertEquals("y", tool.getString("isPay"));
        assertTrue(fetch(detail.getIntent().getStringExtra("url")).contains("釉色比色卡：对照图例"));
    }

    /**
     * The device's web view draws the page it shows; Robolectric's draws nothing and has no
     * picture of it. This one hands out a (blank) picture of the view's size, as a device would.
     */
    @Implements(WebView.class)
    public static class DrawnWebView extends ShadowWebView {
        /**
         * The real WebView behind this shadow, whose width and height size the picture.
         */
        @RealObject
        private WebView web;

        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // Uses at least 1 by 1 because a view that was never laid out reports a width and
            // height of 0. The recording is filled with white so the picture is not empty.
            picture.beginRecording(Math.max(1, web.getWidth()), Math.max(1, web.getHeight())).drawColor(Color.WHITE);
            // The recording has to be ended before the picture can be drawn or saved.
            picture.endRecording();
            return picture;
        }
    }

    /**
     * The shadow applies to this test only; the others keep Robolectric's plain web view.
     */
    @Test
    @Config(shadows = DrawnWebView.class)
    public void toolPageScreenshotAndBuyingItsReport() throws Exception {
        AbsListView grid = openToolGrid(TestSupport.PONTIL);
        tapRow(grid, 0);
        UtilDetailActivity detail = launcher.follow();
        // The title changes only once the tool's details have arrived.
        waitFor(() -> "春季拍卖成交分析".equals(text(detail, R.id.title)));
        assertEquals("2026宋瓷拍卖年报", text(detail, R.id.intro));
        // The screenshot is written to external storage, so the storage is granted before the link
        // is followed.
        grantStorage();

        // The page's screenshot link writes the picture.
        WebView web = detail.findViewById(R.id.web);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        // The screenshot link from the loaded page is given straight to the client. true means the
        // app handled the link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "native=screenshot")));
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        File[] shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Cut").listFiles();
        // Exactly one non-empty file, named with the rose_ prefix, must be in DCIM/Cut.
        assertTrue(shots.length == 1 && shots[0].getName().startsWith("rose_") && shots[0].length() > 0);

        // Not bought: the dialog offers the report or the album; the report is paid with 包子.
        long before = baozi();
        detail.findViewById(R.id.check_report).performClick();
        assertEquals("¥30", dialogText(R.id.tv_singlePrice));
        // The dialog shows the single report at ¥30 next to the whole album: 3 reports for ¥80.
        assertEquals("3", dialogText(R.id.tv_totalCount));
        assertEquals("¥80", dialogText(R.id.tv_packPrice));
        // Choosing the single report closes the tool page and opens the order page in its place.
        dialog().findViewById(R.id.tv_self).performClick();
        assertTrue(detail.isFinishing());
        WebActivity order = launcher.follow();
        assertEquals(WebActivity.BUY_CONSULT_REPORT, text(order, R.id.title));
        // Tapping the order page's baozi link pays and opens the bought report.
        tap(order, link(fetch(loadedUrl(order)), "payType=baozi"));
        WebActivity report = launcher.follow();
        assertTrue(fetch(loadedUrl(report)).contains("春季拍卖成交分析：数据"));
        assertEquals(before - 30, baozi());

        // Bought: 查看报告 opens it at once.
        tapRow(grid, 0);
        UtilDetailActivity again = launcher.follow();
        waitFor(() -> "春季拍卖成交分析".equals(text(again, R.id.title)));
        again.findViewById(R.id.check_report).performClick();
        // Once the report is bought, 查看报告 skips the dialog and starts the report page with the
        // report's id in str.
        Intent see = launcher.started();
        assertTrue(see.getStringExtra("url").contains("/consult_report/see.htm"));
        assertEquals("861", see.getStringExtra("str"));
    }

    @Test
    public void reportAlbumFavouriteOrdersAndUnpaidPayments() throws Exception {
        // A fresh account, so it has no favourites and no baozi, which the payment checks below
        // rely on.
        ListView list = openTools(TestSupport.newUser("ordinary"));
        tapHeader(list, 0);
        WebActivity album = launcher.follow();
        // The album page came on another host than the one WebActivity named (§6 #2): the favourite still shows.
        assertTrue(album.getIntent().getStringExtra("url").startsWith("https://api.shop.example/"));
        // Waits for every pending answer, so that the title and the favourite icon reflect the
        // loaded album.
        TestSupport.waitForAnswers();
        assertTrue("2026宋瓷拍卖年报".equals(text(album, R.id.title)) && icon(album) == R.mipmap.collect_big_f);
        // One tap turns the favourite on. The icon switches only after the server agrees, hence
        // the wait that follows.
        album.findViewById(R.id.more_img).performClick();
        waitFor(() -> icon(album) == R.mipmap.collect_big_t);
        assertEquals("y", data(post(API + "/consult_report/album_list_json.htm", "accessToken", token(), "id", "851")).getString("isFavorite"));

        String page = fetch(loadedUrl(album));
        // Each link of the album page is tapped in turn. started shows where it leads without
        // leaving the album.
        tap(album, link(page, "native=albumList"));
        assertEquals("852", launcher.started().getStringExtra("str"));
        tap(album, link(page, "reportType=pack"));
        assertTrue(launcher.started().getStringExtra("url").contains("reportType=pack"));
        // An unpaid report link opens the order page for that report, with its id in str.
        tap(album, link(page, "native=albumContent&id=862&isPay=n"));
        WebActivity order = launcher.follow();
        assertEquals("862", order.getIntent().getStringExtra("str"));

        // WeChat and Alipay are not here: nothing is paid; a new user has no 包子.
        String orderPage = fetch(loadedUrl(order));
        tap(order, link(orderPage, "payType=wechat"));
        tap(order, link(orderPage, "payType=alipay"));
        // Only the last toast is checked, so the alipay tap's failure is what this confirms.
        toast("支付失败");
        tap(order, link(orderPage, "payType=baozi"));
        toast("包子不足，请充值");
        // A failed or refused payment leaves the order page open.
        assertFalse(order.isFinishing());
        // After the failed payments, the album still lists report 862 as unpaid.
        assertTrue(fetch(loadedUrl(album)).contains("native=albumContent&amp;id=862&amp;isPay=n"));
    }

    @Test
    public void boughtReportIsSeenAndItsPdfRead() throws Exception {
        ListView list = openTools(TestSupport.STUDENT);
        tapHeader(list, 1);
        WebActivity album = launcher.follow();
        // A link to a report that is not yet bought leads to its order page first.
        tap(album, link(fetch(loadedUrl(album)), "native=albumContent&id=864"));
        WebActivity order = launcher.follow();
        tap(order, link(fetch(loadedUrl(order)), "payType=baozi"));
        WebActivity report = launcher.follow();
        assertTrue(loadedUrl(report).contains("/consult_report/see.htm") && loadedUrl(report).contains("reportId=864"));

        // The bought report's PDF. An empty file that a broken download left in the cache goes
        // first (§6 #17); the next tap downloads it into the cache and opens the viewer.
        grantStorage();
        // The page's type=file link is the report's PDF.
        String file = link(fetch(loadedUrl(report)), "type=file");
        // The cache file is named after the hash of the link plus .pdf, which is the same name the
        // app looks for.
        File cached = new File(WebActivity.CACHE_FILE_PATH, MD5Util.hashKey(file) + ".pdf");
        // The non-short-circuit | runs both calls. The assert passes if either the folder or the
        // file was made, for example when the folder already existed from an earlier test but the
        // file is new.
        assertTrue(cached.getParentFile().mkdirs() | cached.createNewFile());
        // The first tap removes the empty cached file instead of opening it.
        tap(report, file);
        assertFalse(cached.exists());
        tap(report, file);
        // The second tap downloads the PDF. The report page closes once the viewer has been
        // started.
        waitFor(() -> report.isFinishing());
        Intent pdf = launcher.started();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(cached.getPath(), pdf.getStringExtra("path"));
        // The file starts with the PDF header, so real content was downloaded rather than another
        // empty file.
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "US-ASCII").startsWith("%PDF-1.4"));

        // The album now links the report as bought: 查看 (native=see) and its row open it (§6 #3).
        String page = fetch(loadedUrl(album));
        // Report 864 was bought above, so both its 查看 link and its isPay=y row now lead to the
        // report.
        tap(album, link(page, "native=see&reportId=864"));
        assertTrue(launcher.started().getStringExtra("url").contains("reportId=864"));
        tap(album, link(page, "native=albumContent&id=864&isPay=y"));
        assertEquals("864", launcher.started().getStringExtra("str"));
    }
}
