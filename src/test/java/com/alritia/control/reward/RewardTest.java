/*
 * Robolectric tests of the bounty tab and the screens it opens, covering browsing with sort and
 * date filter, featured and waiting lists, and the user's own and another user's bounties. They
 * also cover posting, peeking, support, favourite, report and share, best answer, answering, and
 * full-screen photos. Each test starts the program as a user through rewardTab and drives the
 * screens. Meanwhile the helpers under "the server" call the test server directly as other users
 * to set up answers and 包子 balances and to check results. The list helpers read RewardData and
 * answer items from adapters and build fresh row views for labels. scrollToEnd and all page
 * through a list, and settle steps the main looper with a moving clock where a refresh animation
 * runs.
 */
package com.alritia.control.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.my.MyProclamationActivity;
import com.alritia.control.reward.fragment.RewardFragment;
import com.alritia.control.WebFragment;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.RewardData;
import com.alritia.Gallery;
import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.eldetec.android.oss.views.UploadGridLayout;
import com.eldetec.android.oss.views.UploadImageView;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.function.ToIntFunction;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 59–67: the bounty tab (悬赏): browse, featured, waiting, mine, post, detail, peek, answer, images. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * The Robolectric application, kept for the popup window and permission shadows.
     */
    private Application application;
    /**
     * Set by rewardTab, so the screen helpers here can be used only after a test has called it.
     */
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        // Started before any login or direct server call in the test.
        TestSupport.startServer();
        Storage.setBooleanValue(application, "appFirstStart", true);
        // Both flags are set before the program starts, like appFirstStart in the other test
        // classes.
        Storage.setBooleanValue(application, "guideReward", true);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Starts the program as the user and opens the tab 悬赏; returns its list once it shows. */
    private ListView rewardTab(String mobile) throws Exception {
        // Logs in first, so the program starts as this user.
        TestSupport.login(mobile, PASSWORD);
        launcher = Launcher.start();
        MainActivity main = (MainActivity) launcher.last();
        main.findViewById(R.id.tab_reward).performClick();
        // Runs the tab click's queued work, so the RewardFragment and its view exist for
        // fragmentOf.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragmentOf(main, RewardFragment.class).getView().findViewById(R.id.load_more);
        // Polls until the first page of bounties is in the adapter; the rows are not there right
        // after the tab shows.
        waitFor(() -> rows(list).size() > 0);
        return list;
    }

    private static <T extends Fragment> T fragmentOf(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of that class in the manager's list wins.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Fails the test rather than returning null when no fragment of that class is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The bounties that the list shows, in order. */
    private static List<RewardData> rows(ListView list) {
        List<RewardData> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Items that are not RewardData, such as header or
        // footer entries, are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RewardData) rows.add((RewardData) adapter.getItem(i));
        }
        return rows;
    }

    /** The row view of the bounty, as the list draws it. */
    private static View row(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by bounty id, not by position, so header items and reordering do not matter.
            if (adapter.getItem(i) instanceof RewardData && ((RewardData) adapter.getItem(i)).getId() == id) {
                // A null convertView builds a new, detached row view that shows the adapter's
                // current data for that bounty.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("bounty " + id + " is not on the list");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user scrolls to the end of the list: it loads the next page; false when it had them all. */
    private static boolean scrollToEnd(ListView list) throws Exception {
        // The count before scrolling is what tells whether the scroll added a page.
        int before = rows(list).size();
        // Cleared, so a "已加载完" toast left from an earlier scroll cannot end this wait.
        ShadowToast.reset();
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reads the list's private scroll listener by reflection and sends it the idle state
        // directly, with the last row selected, as a finished scroll would.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two seconds of main-looper time let the page request be posted and its result handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ends on either outcome: more rows than before, or the "已加载完" toast that reports no
        // further page.
        waitFor(() -> rows(list).size() > before || "已加载完".equals(ShadowToast.getTextOfLatestToast()));
        return rows(list).size() > before;
    }

    /** Scrolls until the list holds every page. */
    private static List<RewardData> all(ListView list) throws Exception {
        while (scrollToEnd(list)) ;
        // Reached after the first scroll that added no rows, which is the scroll that got the
        // "已加载完" toast.
        return rows(list);
    }

    /**
     * Runs the main thread frame by frame (10 ms each) until the condition holds, then 3 s more:
     * PtrFrameLayout's refresh scroller posts itself until its time is up, so the clock must move
     * between its steps (idle() would never end while it runs).
     */
    private static void settle(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        boolean held = false;
        // The loop is 10 ms of clock per pass. While waiting, the condition is checked every tenth
        // pass, that is every 100 ms of clock. Once it holds, left counts down 300 passes, so 3 s
        // more of clock run.
        for (int frame = 1, left = 300; left > 0; frame++) {
            if (held) {
                left--;
            } else if (frame % 10 == 0) {
                // The 10 s limit is real time, not clock time, and is checked only while the
                // condition has not held.
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                held = condition.call();
                // The real sleep gives threads off the main looper, such as network replies, time
                // to post their results.
                Thread.sleep(10);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // Runs tasks that are due by the advanced clock, at most 50 per pass. A zero next-task
            // time means nothing is queued.
            for (int n = 0; n < 50 && !looper.getNextScheduledTaskTime().isZero()
                    && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); n++) {
                looper.runOneTask();
            }
        }
    }

    private static boolean descending(List<RewardData> rows, ToIntFunction<RewardData> key) {
        // Consecutive pairs are compared, and a rise fails, so equal neighbours pass: keys 5, 5, 3
        // are descending, while 3, 5 are not. Zero or one row is descending.
        for (int i = 1; i < rows.size(); i++) if (key.applyAsInt(rows.get(i - 1)) < key.applyAsInt(rows.get(i))) return false;
        return true;
    }

    @Test
    public void browseSortsAndFiltersByDate() throws Exception {
        ListView list = rewardTab(TestSupport.ORDINARY);
        // The first page holds five bounties.
        assertEquals(5, rows(list).size());
        assertTrue(scrollToEnd(list));
        // After one more page, the HashSet shows ten distinct ids, so the second page repeats none
        // of the first.
        assertEquals(10, new HashSet<>(ids(rows(list))).size());

        // The sort popup: by answers, then by peeks, as the server orders them.
        list.findViewById(R.id.sort).performClick();
        // The sort button opens a popup window; its hot item sorts by answer count.
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.hot).performClick();
        // A re-sort reloads from the first page, so settle waits for five rows in descending
        // operateNum while the refresh animation runs.
        settle(() -> rows(list).size() == 5 && descending(rows(list), RewardData::getOperateNum));
        View first = row(list, rows(list).get(0).getId());
        // The row's answer count label shows the first bounty's operateNum.
        assertEquals(String.valueOf(rows(list).get(0).getOperateNum()), text(first, R.id.newMessageNum));
        list.findViewById(R.id.sort).performClick();
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.peek).performClick();
        // Sorting by peeks puts peekNum in descending order.
        settle(() -> descending(rows(list), RewardData::getPeekNum));

        // The date filter, today to today: only bounties published today.
        list.findViewById(R.id.filtrate).performClick();
        ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(R.id.dateTime);
        // Today's day of the month. It is tapped twice below, first as the start and then as the
        // end of the range.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        pickDay(picker, today);
        pickDay(picker, today);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The filter has taken effect once bounty 1003 is gone from the list.
        settle(() -> !ids(rows(list)).contains(1003));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Pages through every filtered page; bounty 1009 is among them.
        assertTrue(ids(all(list)).contains(1009));
        // Each row loaded is from today, comparing createTime formatted the same way as today's
        // date.
        for (RewardData row : rows(list)) assertEquals(day, new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.getCreateTime())));
    }

    private static List<Integer> ids(List<RewardData> rows) {
        List<Integer> ids = new ArrayList<>();
        for (RewardData row : rows) ids.add(row.getId());
        return ids;
    }

    /** Taps the day in the date picker's month. */
    private static void pickDay(ViewGroup picker, int day) {
        // The first two children of the picker are skipped, and each child from index 2 on is read
        // as a week of day cells.
        for (int r = 2; r < picker.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) picker.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                // The first cell whose text is the day number is tapped.
                if (((TextView) week.getChildAt(c)).getText().toString().equals(String.valueOf(day))) {
                    week.getChildAt(c).performClick();
                    return;
                }
            }
        }
        // Fails when no cell has that text.
        throw new AssertionError("no day " + day);
    }

    // ---------------------------------------------------------------- the server, as other users

    private static final String API = "https://api.studio-app.example";

    private static JSONObject call(String path, String... pairs) throws Exception {
        // Posts the pairs as they are given and parses the whole JSON reply, so callers pick data,
        // retCode or retMsg themselves.
        return JSON.parseObject(post(API + path, pairs));
    }

    /** Logs in without touching the app's cached user: the user with its token. */
    private static JSONObject account(String mobile) throws Exception {
        // The data object holds the user's id and accessToken, which the other helpers take from
        // it.
        return call("/account/login.htm", "mobileNo", mobile, "password", PASSWORD).getJSONObject("data");
    }

    private static long baozi(JSONObject account) throws Exception {
        // The user's current balance as the server reports it, read fresh on each call.
        return call("/my/fund.htm", "accessToken", account.getString("accessToken")).getJSONObject("data").getLongValue("baoziBalance");
    }

    /** A new ordinary user who answers the bounty; returns that user. */
    private static JSONObject answerer(String taskId) throws Exception {
        JSONObject account = account(TestSupport.newUser("ordinary"));
        // The answer is posted directly to the server, as this new user; retCode must be "10000".
        assertEquals("10000", call("/task/operate.htm", "accessToken", account.getString("accessToken"), "taskId", taskId,
                "content", "人工、材料、辅料和管理费分项列清楚。").getString("retCode"));
        return account;
    }

    /** The user answers bounty 1002 and its publisher makes that the best answer: the user gets its fee, 100 包子. */
    private static void enrich(JSONObject account) throws Exception {
        // The id of the answer just posted is needed to name it as the best answer.
        String answer = call("/task/operate.htm", "accessToken", account.getString("accessToken"), "taskId", "1002",
                "content", "敲击声发闷的就是空鼓。").getJSONObject("data").getString("id");
        // The best answer is set by bounty 1002's publisher, the seeded pontil, whose token comes
        // from its own login.
        call("/task/set_best_answer.htm", "accessToken", account(TestSupport.PONTIL).getString("accessToken"), "taskId", "1002", "operateId", answer);
        // A new user starts the 100 check from no 包子, so after enrich the balances in the tests
        // follow from 100. For example, 100 − 20 fee = 80, and 100 − 1 peek = 99.
        assertEquals(100, baozi(account));
    }

    // ---------------------------------------------------------------- screens

    /** The row of the bounty, scrolling down the list until it shows. */
    private static View find(ListView list, int id) throws Exception {
        while (!ids(rows(list)).contains(id)) if (!scrollToEnd(list)) throw new AssertionError("bounty " + id + " is not on the list");
        // Reached once a scroll has brought the bounty onto the list; if paging ends first, the
        // loop above fails the test.
        return row(list, id);
    }

    /** Opens the bounty's detail from its row, once its answers are loaded. */
    private RewardDetailsActivity detail(ListView list, int id) throws Exception {
        find(list, id).findViewById(R.id.mainLayout).performClick();
        RewardDetailsActivity detail = launcher.follow();
        // The detail's list gets its adapter only once the answers have loaded.
        waitFor(() -> ((ListView) detail.findViewById(R.id.loadMoreList)).getAdapter() != null);
        return detail;
    }

    /** The answers that the detail shows, in order. */
    private static List<RewardData.OperateListBean> answers(Activity detail) {
        List<RewardData.OperateListBean> answers = new ArrayList<>();
        ListAdapter adapter = ((ListView) detail.findViewById(R.id.loadMoreList)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only answer items are kept, so header items do not shift the order.
            if (adapter.getItem(i) instanceof RewardData.OperateListBean) answers.add((RewardData.OperateListBean) adapter.getItem(i));
        }
        return answers;
    }

    /** The row of the user's answer, as the detail draws it. */
    private static View answer(Activity detail, int operatorId) {
        ListView list = detail.findViewById(R.id.loadMoreList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Matched by the answerer's user id, not by the answer's own id.
            if (item instanceof RewardData.OperateListBean && ((RewardData.OperateListBean) item).getOperatorId() == operatorId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no answer by " + operatorId);
    }

    private static RewardData.OperateListBean answerBy(Activity detail, int operatorId) {
        // Gives null when that user has no answer, which lets callers poll until one appears.
        for (RewardData.OperateListBean answer : answers(detail)) if (answer.getOperatorId() == operatorId) return answer;
        return null;
    }

    /** Taps 确认 of the dialog in front (a handler message may still have to show it). */
    private static void confirmDialog() {
        // Runs queued main-thread work first, since the dialog may be posted rather than shown at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    private static String dialogText() {
        // The dialog in front must have a content TextView, or the cast or lookup fails.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    /** Adds a picture from the gallery to the photo grid (its last tile is 添加) and waits for its upload; returns its bytes. */
    private byte[] addPhoto(UploadGridLayout grid) throws Exception {
        // The nanoTime suffix makes each picture's bytes unique, so a fetched upload can be
        // matched to this call.
        byte[] picture = ("a picture " + System.nanoTime()).getBytes("UTF-8");
        Gallery.put(picture);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The last tile is the add tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        // The picker is answered with RESULT_OK and an image URI under the external media store;
        // the intent answered must be ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, launcher.answer(Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"))).getAction());
        // The add tile stays last, so the new photo is the tile before it.
        UploadImageView photo = (UploadImageView) grid.getChildAt(grid.getChildCount() - 2);
        // Polls until the tile has finished uploading.
        waitFor(() -> !photo.isUpload());
        return picture;
    }

    /** The screen in front has finished: hands its result to the one before, whose refresh runs (see settle). */
    private void backAndRefresh(Callable<Boolean> refreshed) throws Exception {
        // The finished screen is taken off launcher.screens directly; it must already be
        // finishing.
        Activity closed = launcher.screens.remove(launcher.screens.size() - 1);
        assertTrue(closed.isFinishing());
        // The screen below receives the closed screen's result code and data as the result of its
        // starting intent.
        shadowOf(launcher.last()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // The refresh that the result starts runs under settle, so callers pass the condition that
        // shows the list has reloaded.
        settle(refreshed);
    }

    // ---------------------------------------------------------------- jobs 60–67

    @Test
    public void featuredAndWaitingForMyAnswer() throws Exception {
        ListView list = rewardTab(TestSupport.STUDENT);
        list.findViewById(R.id.boutique).performClick();
        RewardActivity fine = launcher.follow();
        ListView fineList = fine.findViewById(R.id.loadMoreList);
        // The featured screen loads its own list; five rows is its full set.
        waitFor(() -> rows(fineList).size() == 5);
        // Compared as sets, so the order of the featured bounties is not checked.
        assertEquals(new HashSet<>(Arrays.asList(1000, 1002, 1004, 1006, 1010)), new HashSet<>(ids(rows(fineList))));
        fine.findViewById(R.id.back).performClick();
        launcher.back();

        // Open bounties of others that a student may answer: not team-only, not answered yet.
        list.findViewById(R.id.proclamation).performClick();
        WaitProclamationActivity wait = launcher.follow();
        ListView waitList = wait.findViewById(R.id.loadMoreList);
        waitFor(() -> rows(waitList).size() > 0);
        List<Integer> ids = ids(all(waitList));
        // The ids are included in the assertion message, so a failure shows the whole list.
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList(1002, 1005, 1007)));
        // Bounties that a student is not shown in the waiting list.
        for (int other : new int[] {1000, 1001, 1003, 1009, 1011}) assertFalse(ids.contains(other));
        find(waitList, 1005).findViewById(R.id.mainLayout).performClick();
        // Tapping a row starts the detail with the bounty id as its "id" extra.
        assertEquals("1005", launcher.started().getStringExtra("id"));
    }

    /** The web view of a fragment of the screen. */
    private static WebView webView(View view) {
        // A depth-first search: the view itself first, then each child in order, so the first
        // WebView found wins. Null means none.
        if (view instanceof WebView) return (WebView) view;
        // Leaf views that are not ViewGroups end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Loads the tab's page as its web view did and taps the link of the bounty; returns the id of the detail that opens. */
    private String tapBounty(WebFragment tab, String bounty) throws Exception {
        WebView webView = webView(tab.getView());
        // The page is fetched from the URL the underlying platform WebView last loaded, so the
        // test sees the same page as the app.
        String page = TestSupport.fetch(shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        // Passes the link to the web view's client as a tap would. The trailing "&" keeps "id=100"
        // from matching "id=1004" as well.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, TestSupport.link(page, "id=" + bounty + "&"));
        // Returns the "id" extra of the detail intent that the tap started.
        return launcher.started().getStringExtra("id");
    }

    @Test
    public void myAndSomeonesBountiesOpenTheirDetail() throws Exception {
        ListView list = rewardTab(TestSupport.STUDENT);
        list.findViewById(R.id.reward).performClick();
        MyProclamationActivity mine = launcher.follow();
        List<WebFragment> tabs = new ArrayList<>();
        // Every attached fragment here is expected to be a WebFragment; the first is the published
        // tab.
        for (Fragment fragment : mine.getSupportFragmentManager().getFragments()) tabs.add((WebFragment) fragment);
        // 发榜: what the student published.
        assertEquals("1004", tapBounty(tabs.get(0), "1004"));
        // 揭榜: what the student answered.
        mine.findViewById(R.id.titleOperate).performClick();
        // Runs the tab switch, so the answered tab's fragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        // Adds only the newly attached fragment, so it becomes index 1.
        for (Fragment fragment : mine.getSupportFragmentManager().getFragments()) if (!tabs.contains(fragment)) tabs.add((WebFragment) fragment);
        assertEquals("1010", tapBounty(tabs.get(1), "1010"));
        String answered = TestSupport.fetch(shadowOf((android.webkit.WebView) webView(tabs.get(1).getView()).getView()).getLastLoadedUrl());
        // The answered list does not include the student's own published bounty 1004.
        assertFalse(answered.contains("id=1004&"));

        // Someone's (as their home page opens it): the pontil's bounties.
        MyProclamationActivity.startIntent(mine, 4);
        MyProclamationActivity theirs = launcher.follow();
        // The screen has one web view, found from the window's decor view.
        String url = shadowOf((android.webkit.WebView) webView(theirs.getWindow().getDecorView()).getView()).getLastLoadedUrl();
        // The URL is included in the assertion message.
        assertTrue(url, url.contains("/task/ta.htm") && url.contains("personId=4"));
        String page = TestSupport.fetch(url);
        for (String id : new String[] {"1002", "1005", "1008", "1011"}) assertTrue(page.contains("id=" + id + "&"));
        assertFalse(page.contains("id=1004&"));
    }

    @Test
    public void postBountyHoldsTheFeeAndListsIt() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        ListView list = rewardTab(mobile);
        list.findViewById(R.id.release_proclamation).performClick();
        ProclamationActivity post = launcher.follow();
        post.findViewById(R.id.confirm).performClick();
        // Confirming with no content is refused with a toast.
        assertEquals("请输入悬赏内容", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes the content unique, so the first row can be recognised after
        // the refresh.
        String content = "阳台封窗用断桥铝还是塑钢？" + System.nanoTime();
        ((EditText) post.findViewById(R.id.inputIssue)).setText(content);
        post.findViewById(R.id.dateLayout).performClick();
        // The deadline, answerer and fee dialogs are each confirmed. The first two keep their
        // defaults, and the fee dialog picks 20.
        confirmDialog();
        post.findViewById(R.id.answerLayout).performClick();
        confirmDialog();
        post.findViewById(R.id.moneyLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.num_20).performClick();
        confirmDialog();
        // The three labels are checked together as one string.
        assertEquals("24小时 任何人 20", text(post.getWindow().getDecorView(), R.id.date) + " "
                + text(post.getWindow().getDecorView(), R.id.answer) + " " + text(post.getWindow().getDecorView(), R.id.money));
        byte[] picture = addPhoto(post.findViewById(R.id.photos));

        // A new user has no 包子: the server refuses (40011) and the app offers to buy some.
        post.findViewById(R.id.confirm).performClick();
        // The first confirm sends the post and the server refuses it for lack of 包子, which shows
        // the recharge prompt polled for next.
        confirmDialog();
        waitFor(() -> "您当前的包子数量不足，是否前往充值？".equals(dialogText()));
        JSONObject account = account(mobile);
        // enrich gives the user 100 包子 through the server, so the second submit is accepted.
        enrich(account);

        post.findViewById(R.id.confirm).performClick();
        confirmDialog();
        waitFor(post::isFinishing);
        // The tab reloads after the post screen's result; the new bounty heads the list.
        backAndRefresh(() -> content.equals(rows(list).get(0).getContent()));
        // The 20 包子 fee is held on posting: 100 − 20 = 80.
        assertEquals(80, baozi(account));
        RewardData mineNow = rows(list).get(0);
        assertEquals("all", mineNow.getAnswerRole());
        // 24 is the default deadline confirmed above.
        assertEquals(24, mineNow.getLimitTime());
        // The photo's thumbnail, as the lists show it: its URL with the init data's task suffix.
        assertEquals(new String(picture, "UTF-8"), TestSupport.fetch(mineNow.getPicsThumbnail().get(0)));
    }

    @Test
    public void detailPeekSupportFavouriteReportShare() throws Exception {
        // The answer is posted before the viewer opens the detail, so the detail lists it.
        JSONObject answerer = answerer("1007");
        String mobile = TestSupport.newUser("ordinary");
        JSONObject account = account(mobile);
        enrich(account);
        RewardDetailsActivity detail = detail(rewardTab(mobile), 1007);
        int id = answerer.getIntValue("id");
        assertTrue(text(answer(detail, id), R.id.peek).contains("1个包子"));
        // The answer's content is hidden until it is peeked.
        assertNull(answerBy(detail, id).getContent());

        // Peek: the viewer pays the peek price to the answerer, and sees every answer from then on.
        answer(detail, id).findViewById(R.id.peek).performClick();
        // Confirming the peek pays the price shown, one 包子.
        confirmDialog();
        waitFor(() -> answerBy(detail, id).getContent() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(99, baozi(account));
        // The payment moves from the viewer to the answerer: the viewer has 100 − 1 = 99, and the
        // answerer has 0 + 1 = 1.
        assertEquals(1, baozi(answerer));
        assertEquals("人工、材料、辅料和管理费分项列清楚。", text(answer(detail, id), R.id.content));

        // Support the answer.
        answer(detail, id).findViewById(R.id.isSupport).performClick();
        // Polls until the server's support count reaches 1 on the answer.
        waitFor(() -> answerBy(detail, id).getSupportNum() == 1);
        assertEquals("取消最佳答案", text(answer(detail, id), R.id.isSupport));

        // Favourite, report, share.
        detail.findViewById(R.id.collectLayout).performClick();
        waitFor(() -> "已收藏".equals(text(detail.getWindow().getDecorView(), R.id.collect)));
        // The server also reports the bounty as a favourite for this user.
        assertEquals("y", call("/task/detail.htm", "accessToken", account.getString("accessToken"), "id", "1007")
                .getJSONObject("data").getString("isFavorite"));
        detail.findViewById(R.id.more_img).performClick();
        // The more menu is a popup window; its invoice item opens the report dialog.
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.invoice).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Selects the second reason in the list; idle then lets the dialog update before it is
        // confirmed.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.selected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmDialog();
        toast("举报成功");
        detail.findViewById(R.id.shareLayout).performClick();
        // Sharing shows a ShareDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void onlyThePublisherChoosesTheBestAnswer() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        JSONObject publisher = account(mobile);
        enrich(publisher);
        // The user publishes through the server with a fee of 10, after enrich has given them the
        // balance.
        String task = call("/task/publish.htm", "accessToken", publisher.getString("accessToken"), "content", "地暖回水温度多少正常？",
                "limitTime", "12", "answerRole", "all", "fee", "10").getJSONObject("data").getString("id");
        JSONObject answerer = answerer(task);
        int id = answerer.getIntValue("id");
        // The answer's own id, not the answerer's user id, is what set_best_answer takes as
        // operateId.
        String operateId = String.valueOf(answerBy(detail(rewardTab(mobile), Integer.parseInt(task)), id).getId());
        // The server refuses the best-answer call from anyone but the publisher, as the retMsg
        // shows.
        assertEquals("只有发榜人可以设置榜首", call("/task/set_best_answer.htm", "accessToken", answerer.getString("accessToken"),
                "taskId", task, "operateId", operateId).getString("retMsg"));

        RewardDetailsActivity detail = (RewardDetailsActivity) launcher.last();
        // The publisher gets no answer button on their own bounty.
        assertEquals(View.GONE, detail.findViewById(R.id.proclamation).getVisibility());
        assertEquals("设为榜首", text(answer(detail, id), R.id.isBestAnswer));
        answer(detail, id).findViewById(R.id.isBestAnswerLayout).performClick();
        // Tapping the label as publisher marks the answer best; polling waits for the reloaded
        // item.
        waitFor(() -> "y".equals(answerBy(detail, id).getIsBestAnswer()));
        assertEquals("榜首", text(answer(detail, id), R.id.rewardStatus));
        // The answerer receives the whole fee, 10.
        assertEquals(10, baozi(answerer));
    }

    @Test
    public void peekFromTheListPaysAndShowsTheAnswer() throws Exception {
        answerer("1007");
        String mobile = TestSupport.newUser("ordinary");
        ListView list = rewardTab(mobile);
        find(list, 1007).findViewById(R.id.peep).performClick();
        // The first peek, with no 包子, ends in the recharge prompt.
        confirmDialog();
        waitFor(() -> "您当前的包子数量不足，是否前往充值？".equals(dialogText()));

        JSONObject account = account(mobile);
        enrich(account);
        // A fresh row view, since the list may have rebuilt its rows.
        row(list, 1007).findViewById(R.id.peep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After enrich, the confirm dialog states the peek price.
        assertEquals("偷看该内容需要1个包子", dialogText());
        confirmDialog();
        // Peeking from the list refreshes the list, so settle is used; the row then shows its peek
        // area.
        settle(() -> row(list, 1007).findViewById(R.id.peekLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 1007).findViewById(R.id.noPeekLayout).getVisibility());
        // The row shows the answer content that the bounty's data carries.
        assertEquals(rows(list).get(ids(rows(list)).indexOf(1007)).getOperateContent(), text(row(list, 1007), R.id.peekAnswerUserContent));
        assertEquals(99, baozi(account));
    }

    @Test
    public void peekFromFeaturedKeepsTheRowsAndShowsTheAnswer() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        enrich(account(mobile));
        rewardTab(mobile).findViewById(R.id.boutique).performClick();
        ListView fine = launcher.<RewardActivity>follow().findViewById(R.id.loadMoreList);
        // The featured screen is waited on until its full five rows load.
        waitFor(() -> rows(fine).size() == 5);
        row(fine, 1000).findViewById(R.id.peep).performClick();
        confirmDialog();
        // The list is loaded again from its first page, with the answer shown.
        waitFor(() -> rows(fine).size() == 5 && "y".equals(rows(fine).get(ids(rows(fine)).indexOf(1000)).getIsPeek()));
        assertEquals(View.VISIBLE, row(fine, 1000).findViewById(R.id.peekLayout).getVisibility());
    }

    @Test
    public void answerBountyAfterTeamOnlyRefusal() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        ListView list = rewardTab(mobile);
        RewardDetailsActivity teamOnly = detail(list, 1001);
        teamOnly.findViewById(R.id.proclamation).performClick();
        // Bounty 1001 is team-only, so the answer button shows a refusal dialog.
        assertEquals("抱歉，该悬赏仅限ROSE专业团队揭榜，感谢您的参与", dialogText());
        confirmDialog();
        // Confirming the refusal opens nothing.
        assertNull(launcher.started());
        teamOnly.findViewById(R.id.back).performClick();
        launcher.back();

        list.findViewById(R.id.proclamation).performClick();
        // The waiting list is opened from the tab, where 1007 is open to this user.
        ListView waitList = ((Activity) launcher.follow()).findViewById(R.id.loadMoreList);
        waitFor(() -> rows(waitList).size() > 0);
        find(waitList, 1007).findViewById(R.id.mainLayout).performClick();
        RewardDetailsActivity detail = launcher.follow();
        // Polls until the answer button shows and the detail has its answers.
        waitFor(() -> detail.findViewById(R.id.proclamation).getVisibility() == View.VISIBLE && answers(detail).size() > 0);
        detail.findViewById(R.id.proclamation).performClick();
        OperateActivity operate = launcher.follow();
        // The nanoTime suffix makes the answer content unique.
        String content = "按套内面积算，水电另计。" + System.nanoTime();
        ((EditText) operate.findViewById(R.id.inputIssue)).setText(content);
        byte[] picture = addPhoto(operate.findViewById(R.id.issuePhotos));
        operate.findViewById(R.id.confirm).performClick();
        // Confirm, then confirm the dialog that follows, which sends the answer; the screen
        // finishes once it succeeds.
        confirmDialog();
        waitFor(operate::isFinishing);

        int id = account(mobile).getIntValue("id");
        // The detail reloads after the answer screen's result, until this user's answer is listed.
        backAndRefresh(() -> answerBy(detail, id) != null);
        assertEquals(content, text(answer(detail, id), R.id.content));
        // Once the user has answered, the answer button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.proclamation).getVisibility());
        // The answer's first picture URL serves the uploaded bytes.
        assertEquals(new String(picture, "UTF-8"), TestSupport.fetch(answerBy(detail, id).getOperatePics().get(0)));
    }

    @Test
    public void freeUserIsOfferedMembershipInsteadOfAnswering() throws Exception {
        RewardDetailsActivity detail = detail(rewardTab(TestSupport.FREE), 1009);
        detail.findViewById(R.id.proclamation).performClick();
        // A free user gets a dialog instead of the answer screen.
        assertEquals("您还是路人甲，无法揭榜", dialogText());
        confirmDialog();
        // Confirming starts a web screen titled 购买会员 that loads the membership purchase page.
        Intent buy = launcher.started();
        assertEquals("购买会员", buy.getStringExtra("title"));
        assertTrue(buy.getStringExtra("url").contains("/my/buy_member.htm"));
    }

    @Test
    public void photosOpenFullScreen() throws Exception {
        ListView list = rewardTab(TestSupport.STUDENT);
        ViewGroup photos = find(list, 1002).findViewById(R.id.photos);
        // Bounty 1002's row shows three photos.
        assertEquals(3, photos.getChildCount());
        photos.getChildAt(1).performClick();
        BigImagesActivity images = launcher.follow();
        ViewPager pager = images.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the second photo opens the pager at index 1, with the second indicator button
        // checked.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) ((RadioGroup) images.findViewById(R.id.state_layout)).getChildAt(1)).isChecked());

        // BigImageActivity takes the pictures as "[a,b]" (nothing in the app opens it: its static start).
        BigImageActivity.startActivity(images, "[https://h5.example/img/task/1002-1.png,https://h5.example/img/task/1002-2.png]", 1);
        BigImageActivity image = launcher.follow();
        assertEquals(2, ((ViewPager) image.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Two URLs give two pages, and the pager opens at index 1.
        assertEquals(1, ((ViewPager) image.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
