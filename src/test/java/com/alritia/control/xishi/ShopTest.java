/*
 * Robolectric tests that drive the shop tab, goods detail, the order and payment flow and the
 * order list through the app's own screens, against a test server started before each test.
 * startAt logs a user in, marks the first start done so the launch skips the guide, and opens a
 * tab. shop, goods, tapGoods and scrollToTheEnd reach into the shop fragment's grid. Web pages are
 * read apart with fetch and post, and their native= links are tapped on the WebActivity to make
 * the app act. The server keeps state between steps, such as an added address, a created order or
 * a posted evaluation.
 */
package com.alritia.control.xishi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.WrapperListAdapter;
import android.widget.PopupWindow;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.adapter.GoodsAdapter;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.my.ContactCustomerServiceActivity;
import com.alritia.control.xishi.fragment.XiShiFragment;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.SelectDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.view.viewpage.SimpleCirclePageAdapter;
import com.alritia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.srain.cube.views.loadmore.LoadMoreGridView;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.loadedUrl;
import static com.alritia.TestSupport.tap;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27–30: the shop tab, goods detail, confirming and paying an order, the orders; WeChat's pay callback. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        // The user cache is cleared and the server started anew, so each test's login and data
        // begin fresh.
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** Logs the user in, starts the program and opens the tab. */
    private Launcher startAt(String mobile, int tab) throws Exception {
        TestSupport.login(mobile, PASSWORD);
        // Marks the first start done, so Launcher passes the guide and reaches MainActivity, as
        // StartTest shows.
        Storage.setBooleanValue(application, "appFirstStart", true);
        Launcher launcher = Launcher.start();
        launcher.last().findViewById(tab).performClick();
        // Runs the work that the tab click posted, so the tab's fragment exists before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** The shop tab's view, once its first page of goods is shown. */
    private static android.view.View shop(Launcher launcher) throws Exception {
        // Index 1 is MainActivity, because launching with a logged-in user opens WelcomeActivity
        // and then MainActivity. The fragment is looked up by type, not by id. The method waits
        // until the grid has an adapter with at least one item, and fails with an AssertionError
        // if no XiShiFragment is attached.
        for (Fragment fragment : ((MainActivity) launcher.screens.get(1)).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof XiShiFragment) {
                waitFor(() -> goods(fragment.getView()) != null && goods(fragment.getView()).getCount() > 0);
                return fragment.getView();
            }
        }
        throw new AssertionError("no shop tab");
    }

    private static GoodsAdapter goods(android.view.View shop) {
        // The grid's adapter is a wrapper around GoodsAdapter and is unwrapped here. The method
        // returns null before any adapter is set, which the wait in shop relies on.
        WrapperListAdapter adapter = (WrapperListAdapter) ((LoadMoreGridView) shop.findViewById(R.id.loadMoreGird)).getAdapter();
        return adapter == null ? null : (GoodsAdapter) adapter.getWrappedAdapter();
    }

    /** Taps the goods item at position: it opens 商品详情. */
    private static void tapGoods(android.view.View shop, int position) {
        LoadMoreGridView grid = shop.findViewById(R.id.loadMoreGird);
        // Builds the item's view from the adapter and clicks its mainLayout, since the click that
        // opens the detail is on that view rather than on the grid.
        goods(shop).getView(position, null, grid).findViewById(R.id.mainLayout).performClick();
    }

    /** Scrolls the grid to its end and stops there, as a user does; the next page is asked for 1.5 s later. */
    private static void scrollToTheEnd(android.view.View shop) {
        LoadMoreGridView grid = shop.findViewById(R.id.loadMoreGird);
        // Moves to the last item and lets 100 ms pass so the scroll settles.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tells the grid's scroll listener directly that scrolling stopped, which makes it ask for
        // more. The 1600 ms that follow cover the 1.5 s delay before the next page is requested.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void shopTabShowsBannersAndPagesTheGoods() throws Exception {
        Launcher launcher = startAt(TestSupport.FREE, R.id.tab_xishi);
        android.view.View shop = shop(launcher);
        GoodsAdapter goods = goods(shop);
        // The first page holds 5 goods.
        assertEquals(5, goods.getCount());

        ViewPager banners = shop.findViewById(R.id.circleViewPager);
        SimpleCirclePageAdapter bannerAdapter = (SimpleCirclePageAdapter) banners.getAdapter();
        // The pager's adapter may hold more pages than banners, so the real count, 2, is checked.
        // Page 1 is the second banner, which opens the detail of goods 1101.
        assertEquals(2, bannerAdapter.getRealCount());
        ((android.view.View) bannerAdapter.instantiateItem(banners, 1)).performClick();
        Intent banner = launcher.started();
        assertEquals("商品详情", banner.getStringExtra("title"));
        assertEquals("1101", banner.getStringExtra("str"));

        // The first scroll loads a second page, 5 + 2 = 7. The second finds nothing more, shows
        // 已加载完 and leaves the count at 7.
        scrollToTheEnd(shop);
        waitFor(() -> goods.getCount() == 7);
        scrollToTheEnd(shop);
        toast("已加载完");
        assertEquals(7, goods.getCount());

        // A pull to refresh reloads only the first page, so the count falls back from 7 to 5.
        TestSupport.pull(shop.findViewById(R.id.refresh));
        toast("刷新完成");
        waitFor(() -> goods.getCount() == 5);
        assertEquals("实木工作台", ((com.alritia.entity.GoodsData) goods.getItem(0)).getTitle());

        // Position 4 is the last of the 5 first-page goods.
        tapGoods(shop, 4);
        Intent detail = launcher.started();
        assertEquals("商品详情", detail.getStringExtra("title"));
        assertTrue(fetch(detail.getStringExtra("url")).contains("钢卷尺 5 米"));
    }

    @Test
    public void goodsDetailOpensMessagesOrderAndShareAndRefusesMembersOnlyGoodsToAFreeUser() throws Exception {
        Launcher launcher = startAt(TestSupport.FREE, R.id.tab_xishi);
        android.view.View shop = shop(launcher);
        tapGoods(shop, 0);
        // follow returns the newly opened WebActivity. Its page is fetched apart so its links can
        // be read.
        WebActivity detail = launcher.follow();
        String page = fetch(loadedUrl(detail));
        assertTrue(page.contains("实木工作台"));

        // On the detail page, native=1 opens the message list, and native=2 the order confirmation
        // for this goods id, 1100.
        tap(detail, link(page, "native=1"));
        Intent messages = launcher.started();
        assertEquals("留言列表", messages.getStringExtra("title"));
        String board = fetch(messages.getStringExtra("url"));
        assertTrue(board.contains("做工很扎实") && board.contains("王小明"));

        tap(detail, link(page, "native=2"));
        Intent confirm = launcher.started();
        assertEquals("确认订单", confirm.getStringExtra("title"));
        assertTrue(confirm.getStringExtra("url").contains("goodsId=1100"));

        detail.findViewById(R.id.more_img).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // The second goods item is for members only. A FREE user who taps buy gets a SelectDialog,
        // and its confirm button opens the member purchase page.
        tapGoods(shop, 1);
        WebActivity membersOnly = launcher.follow();
        tap(membersOnly, link(fetch(loadedUrl(membersOnly)), "native=2"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent buy = launcher.started();
        assertEquals("购买会员", buy.getStringExtra("title"));
        assertTrue(buy.getStringExtra("url").contains("/my/buy_member.htm"));
    }

    @Test
    public void confirmingAndPayingMakesAnUnpaidOrderAndWeChatsSuccessOpensIt() throws Exception {
        // A new account has no addresses and no orders, which the 暂无收货地址 check and the order list
        // below rely on.
        Launcher launcher = startAt(TestSupport.newUser("ordinary"), R.id.tab_xishi);
        tapGoods(shop(launcher), 0);
        WebActivity detail = launcher.follow();
        tap(detail, link(fetch(loadedUrl(detail)), "native=2"));
        WebActivity confirm = launcher.follow();
        String page = fetch(loadedUrl(confirm));
        assertTrue(page.contains("实木工作台") && page.contains("¥1180.00"));

        // native=4 on the confirmation opens the address chooser, which keeps the goods id.
        tap(confirm, link(page, "native=4"));
        WebActivity choose = launcher.follow();
        assertEquals("选择收货地址", choose.getIntent().getStringExtra("title"));
        assertTrue(loadedUrl(choose).contains("goodsId=1100"));
        assertTrue(fetch(loadedUrl(choose)).contains("暂无收货地址"));
        // The user adds an address (as the 新增收货地址 page's form does), and the list shows it.
        post("https://api.app.example/user/add_delivery.htm", "accessToken", UserCache.getUser().getAccessToken(),
                "name", "张三", "mobileNo", "13912345678", "province", "上海市", "city", "上海市", "county", "杨浦区", "address", "四平路1239号");
        String addresses = fetch(loadedUrl(choose));
        // Each address in the list carries a native=2 link with the address's id.
        String picked = link(addresses, "native=2");
        assertTrue(addresses.contains("四平路1239号"));
        tap(choose, picked);
        launcher.back();
        // The confirm page comes again with the chosen address.
        String deliveryId = picked.replaceAll(".*[?&]id=(\\d+).*", "$1");
        assertTrue(loadedUrl(confirm).contains("goodsId=1100") && loadedUrl(confirm).contains("deliveryId=" + deliveryId));
        page = fetch(loadedUrl(confirm));
        assertTrue(page.contains("四平路1239号"));

        // native=2 on the confirmation creates the order and opens payment, whose "str" extra is
        // the new order id.
        tap(confirm, link(page, "native=2"));
        WebActivity payment = launcher.follow();
        String orderId = payment.getIntent().getStringExtra("str");
        tap(payment, link(fetch(loadedUrl(payment)), "payType=wechat"));
        String orders = "https://api.app.example/order/list.htm?accessToken=" + UserCache.getUser().getAccessToken();
        // Waits until the server's order list shows the new order, which has stayed unpaid because
        // nothing answered for WeChat.
        waitFor(() -> fetch(orders).contains("orderId=" + orderId));
        // No WeChat here: nothing is paid and the payment screen stays.
        assertTrue(fetch(orders).contains("待付款"));
        assertFalse(payment.isFinishing());

        // WeChat reports the payment done (played here): the screen opens the order and closes.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(paid);
        shadowOf(Looper.getMainLooper()).idle();
        WebActivity order = launcher.follow();
        assertEquals("订单详情", order.getIntent().getStringExtra("title"));
        assertEquals(orderId, order.getIntent().getStringExtra("str"));
        assertTrue(payment.isFinishing());

        // The server was told of no payment: the order's page cancels it, then has the app reload it (native=cancel).
        String detailUrl = loadedUrl(order);
        // The order page's form sends the cancel request. It is posted here so that the server
        // really cancels the order.
        String cancel = formAction(fetch(detailUrl));
        String cancelled = post(cancel);
        // Loading the cancel URL and tapping the answer's native=cancel link makes the app reload
        // the order detail in place, without opening a screen.
        TestSupport.webView(order).loadUrl(cancel);
        tap(order, link(cancelled, "native=cancel"));
        assertNull(launcher.started());
        assertEquals(detailUrl, loadedUrl(order));
        String reloaded = fetch(detailUrl);
        assertTrue(reloaded.contains("已取消") && !reloaded.contains("去支付"));
        // Paying the cancelled order is refused.
        assertTrue(post("https://api.app.example/order/pay.htm", "accessToken", UserCache.getUser().getAccessToken(),
                "orderId", orderId, "payType", "wechat").contains("订单已取消"));
    }

    @Test
    public void ordersOpenDetailsCallEvaluateAndRefuseAnInvoiceForAnUnpaidOrder() throws Exception {
        // This account already has orders on the server, among them the unpaid 1352 and the
        // received 1351.
        Launcher launcher = startAt(TestSupport.PONTIL, R.id.tab_my);
        launcher.last().findViewById(R.id.order).performClick();
        WebActivity orders = launcher.follow();
        String list = fetch(loadedUrl(orders));
        assertTrue(list.contains("钢卷尺 5 米") && list.contains("待付款"));
        // native=tel on the list opens the customer service screen.
        tap(orders, link(list, "native=tel"));
        assertEquals(ContactCustomerServiceActivity.class.getName(), launcher.started().getComponent().getClassName());

        tap(orders, link(list, "native=1&orderId=1352"));
        WebActivity unpaid = launcher.follow();
        // The more button shows a popup whose invoice entry, on an unpaid order, brings a
        // HintDialog refusing the invoice.
        unpaid.findViewById(R.id.more_img).performClick();
        PopupWindow invoice = shadowOf(application).getLatestPopupWindow();
        invoice.getContentView().findViewById(R.id.invoice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().startsWith("当前订单状态无法开具发票"));
        // Closes the detail and returns to the list, so the next link is tapped on the list
        // screen.
        unpaid.finish();
        launcher.back();

        tap(orders, link(list, "native=1&orderId=1351"));
        WebActivity received = launcher.follow();
        String detail = fetch(loadedUrl(received));
        // native=tel on an order detail opens the dialer with the number as a tel: URI.
        tap(received, link(detail, "native=tel"));
        Intent dial = launcher.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-60000100", dial.getDataString());

        tap(received, link(detail, "native=evaluation"));
        WebActivity evaluation = launcher.follow();
        // nanoTime makes the text unique, so the check below cannot match an evaluation posted
        // earlier.
        String words = "台面很平，评价于 " + System.nanoTime();
        String answer = TestSupport.post(formAction(fetch(loadedUrl(evaluation))), "content", words);
        // native=success ends the evaluation screen with result REFRESH. After going back, the
        // received order shows the words and 已完成.
        tap(evaluation, link(answer, "native=success"));
        assertEquals(WebActivity.REFRESH, shadowOf(evaluation).getResultCode());
        launcher.back();
        String evaluated = fetch(loadedUrl(received));
        assertTrue(evaluated.contains(words) && evaluated.contains("已完成"));
    }

    /** Where the page's form is sent. */
    static String formAction(String html) {
        // Takes the first action attribute and turns &amp; back into &, so
        // action="/x.htm?a=1&amp;b=2" gives "/x.htm?a=1&b=2". With no form, the assertion fails
        // and prints the page.
        Matcher m = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1).replace("&amp;", "&");
    }
}
