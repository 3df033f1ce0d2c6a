package com.alritia.control.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.main.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44, 45 and 26: the articles (打卡) of the home tab, paying 包子 for one, reading one. */
@RunWith(RobolectricTestRunner.class)
public class ClockInTest {

    private static final String API = "https://api.appbackend.example";

    private Launcher launcher;

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Logs the user in, starts the program and opens the home tab's 打卡 page; returns its list once loaded. */
    private ListView openArticles(String mobile) throws Exception {
        launcher = startAt(mobile, R.id.clock_in_layout);
        ListView list = fragment(launcher.last(), MainFragment.class).clockInFragment.getView().findViewById(R.id.loadMore);
        waitFor(() -> rows(list) == 5);
        return list;
    }

    /** Logs the user in, starts the program (MainActivity) and taps a sub-tab of the home tab. */
    static Launcher startAt(String mobile, int tab) throws Exception {
        UserCache.clean();
        TestSupport.login(mobile, PASSWORD);
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        Launcher launcher = Launcher.start();
        launcher.last().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** The screen's fragment of that class, among its fragments and theirs. */
    static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows of the list's own adapter (the program's; headers and the load-more footer aside). */
    static int rows(AbsListView list) {
        return list.getAdapter() == null ? 0 : ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row at position of the list's own adapter, as it binds it. */
    static View row(AbsListView list, int position) {
        return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** Taps a row as the user does: on the view that the adapter binds (R.id.mainLayout). */
    static void tapRow(AbsListView list, int position) {
        row(list, position).findViewById(R.id.mainLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AbsListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls to the end of the list and waits there, which makes it load the next page. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Lets the program's clock run, 16 ms at a time, until the condition holds. Pull-to-refresh
     * scrolls by posting itself again at once until its time is up, which idle() would never see
     * the end of.
     */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int task = 0; task < 100 && !looper.isIdle(); task++) looper.runOneTask();
        }
        assertTrue(condition.call());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A text of the dialog in front, "" when it has no such view. */
    static String dialogText(int id) {
        View view = dialog().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    static long baozi() throws Exception {
        return JSON.parseObject(post(API + "/my/fund.htm", "accessToken", token())).getJSONObject("data").getLongValue("baoziBalance");
    }

    static String token() {
        return UserCache.getUser().getAccessToken();
    }

    /** The article as the server's list shows it to the user. */
    static JSONObject listed(int id) throws Exception {
        for (int page = 0; page < 2; page++) {
            for (Object row : JSON.parseObject(post(API + "/article/list.htm", "accessToken", token(), "pageNum", "" + page)).getJSONArray("data")) {
                if (((JSONObject) row).getIntValue("id") == id) return (JSONObject) row;
            }
        }
        throw new AssertionError("article " + id + " is not listed");
    }

    /** A day of the date dialog's month view, tapped. */
    static void pickDay(View view, int day) {
        if (view instanceof TextView && view.hasOnClickListeners() && String.valueOf(day).equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickDay(((ViewGroup) view).getChildAt(i), day);
        }
    }

    @Test
    public void articlesLoadPageByPageAndFilterByDate() throws Exception {
        ListView list = openArticles(TestSupport.STUDENT);
        assertEquals("汝窑天青釉的烧成", title(list, 0));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 7);
        assertEquals("宋瓷的器型之美", title(list, 6));

        // The filter: from today to today, picked in the dialog's month view.
        launcher.last().findViewById(R.id.filtrate).performClick();
        Dialog dates = dialog();
        ((RadioButton) dates.findViewById(R.id.startDate)).setChecked(true);
        int today = LocalDate.now().getDayOfMonth();
        pickDay(dates.findViewById(R.id.dateTime), today);
        pickDay(dates.findViewById(R.id.dateTime), today);
        assertEquals(LocalDate.now().toString(), ((RadioButton) dates.findViewById(R.id.overDate)).getText().toString());
        dates.findViewById(R.id.confirm).performClick();
        runUntil(() -> rows(list) == 2);
        assertEquals("开片是怎样形成的", title(list, 1));
        assertEquals("筛选完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidArticleIsPaidWithBaoziThenOpens() throws Exception {
        ListView list = openArticles(TestSupport.ORDINARY);
        long before = baozi();
        assertEquals("n", listed(603).getString("isPay"));
        tapRow(list, 2);
        Dialog pay = dialog();
        assertEquals("查看该文章需要支付20个包子，是否确认支付？", dialogText(R.id.content));
        pay.findViewById(R.id.confirm).performClick();

        Activity details = launcher.follow();
        assertTrue(details instanceof ClockInDetailsActivity);
        assertEquals("603", details.getIntent().getStringExtra("id"));
        assertEquals(before - 20, baozi());
        assertEquals("y", listed(603).getString("isPay"));
        assertTrue(fetch(TestSupport.loadedUrl(details)).contains("覆烧让一窑能装更多器物"));
    }

    @Test
    public void articleIsRefusedWithoutMembershipOrEnoughBaozi() throws Exception {
        // A free user: the upgrade prompt, which leads to buying a membership.
        ListView list = openArticles(TestSupport.FREE);
        tapRow(list, 1);
        Dialog prompt = dialog();
        assertEquals("该内容仅限会员查看，是否前往购买会员？", dialogText(R.id.content));
        prompt.findViewById(R.id.confirm).performClick();
        Intent buyMember = launcher.started();
        assertEquals(WebActivity.BUY_VIP, buyMember.getStringExtra("title"));
        tearDown();

        // A new member has no 包子: the server refuses (40011) and the app offers to buy some.
        list = openArticles(TestSupport.newUser("ordinary"));
        tapRow(list, 1);
        dialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "包子不足".equals(dialogText(R.id.title)));
        dialog().findViewById(R.id.confirm).performClick();
        Intent recharge = launcher.started();
        assertEquals(WebActivity.RECHARGE, recharge.getStringExtra("title"));
        assertNull(launcher.started());
        assertEquals("n", listed(602).getString("isPay"));
    }

    @Test
    public void readArticleFavouriteLikeShareCommentAndRewards() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        ListView list = openArticles(mobile);
        tapRow(list, 0);
        ClockInDetailsActivity details = launcher.follow();
        waitFor(() -> "2".equals(text(details, R.id.commentTxt)));
        long likes = Long.parseLong(text(details, R.id.praiseTxt));
        String page = fetch(TestSupport.loadedUrl(details));
        assertTrue(page.contains("天青色等烟雨"));

        details.findViewById(R.id.collectLayout).performClick();
        waitFor(() -> "已收藏".equals(text(details, R.id.collectTxt)));
        assertEquals("y", JSON.parseObject(post(API + "/article/detail_json.htm", "accessToken", token(), "id", "601"))
                .getJSONObject("data").getString("isFavorite"));
        details.findViewById(R.id.praiseLayout).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(text(details, R.id.praiseTxt)));
        assertEquals("y", listed(601).getString("isLike"));

        // The first share gives 5 小笼包, a second one none.
        details.findViewById(R.id.shareLayout).performClick();
        dialog().findViewById(R.id.wxLayout).performClick();
        waitFor(() -> dialogText(R.id.content).startsWith("恭喜你获得5个小笼包"));
        assertEquals(5, baozi());
        details.findViewById(R.id.shareLayout).performClick();
        dialog().findViewById(R.id.wxLayout).performClick();
        toast("分享成功");
        assertEquals(5, baozi());

        // The author, and the rewards, from the page's links.
        TestSupport.tap(details, link(page, "native=user"));
        assertEquals("4", launcher.started().getStringExtra("id"));
        TestSupport.tap(details, link(page, "native=reward"));
        Intent rewards = launcher.started();
        assertEquals(WebActivity.REWARD_ALL, rewards.getStringExtra("title"));
        assertTrue(fetch(rewards.getStringExtra("url")).contains("王小明</a> 打赏 10 个包子"));

        // The comments: a commenter's page, then a comment of the user's, which the article counts on return.
        details.findViewById(R.id.commentLayout).performClick();
        WebActivity comments = launcher.follow();
        String commentPage = fetch(TestSupport.loadedUrl(comments));
        TestSupport.tap(comments, link(commentPage, "native=1&id=2"));
        assertEquals("2", launcher.started().getStringExtra("id"));
        TestSupport.tap(comments, submit(TestSupport.loadedUrl(comments), commentPage, "好文"));
        assertTrue(fetch(TestSupport.loadedUrl(comments)).contains("好文"));
        comments.findViewById(R.id.back).performClick();
        launcher.back();
        waitFor(() -> "3".equals(text(details, R.id.commentTxt)));
        assertFalse(details.isFinishing());

        // The list, opened again, shows the article as liked.
        tearDown();
        ListView again = openArticles(mobile);
        assertEquals(R.mipmap.praise_t, shadowOf(((ImageView) row(again, 0).findViewById(R.id.praise)).getBackground()).getCreatedFromResId());
    }

    /** The URL that the page's form sends (GET): its action on the page's host, its hidden fields, then content. */
    static String submit(String pageUrl, String html, String content) throws Exception {
        Matcher action = Pattern.compile("<form action=\"([^\"]*)\"").matcher(html);
        assertTrue(action.find());
        StringBuilder url = new StringBuilder(pageUrl.replaceFirst("(https://[^/]*).*", "$1") + action.group(1) + "?");
        Matcher field = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (field.find()) url.append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8")).append('&');
        return url.append("content=").append(URLEncoder.encode(content, "UTF-8")).toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
