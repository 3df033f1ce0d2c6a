/*
 * Checks three money flows reached from My against the test server, with the cached user cleared
 * and the server started before each. The wealth page shows the balance, and its links start the
 * code, rules and recharge screens. A recharge through the payment link fails, leaving the balance
 * at zero and the order unpaid. Buying a membership rejects one discount code and accepts another,
 * then fails payment the same way and leaves the role unchanged in the cache and on a fresh login.
 */
package com.alritia.control.my;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.login.LoginActivity;
import com.alritia.dialog.CodeDialog;
import com.alritia.dialog.HintDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.loadedUrl;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.tap;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 23–25: the wealth page, recharging 包子, buying a membership (WeChat and Alipay stay unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @Before
    public void setUp() throws Exception {
        UserCache.clean();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /**
     * Reads the balance straight from the server, using the token of whichever user is cached.
     */
    private static String fund() throws Exception {
        return post("https://api.studio-app.example/my/fund.htm", "accessToken", UserCache.getUser().getAccessToken());
    }

    @Test
    public void wealthShowsTheBalanceAndOpensCodeRulesAndRecharge() throws Exception {
        Launcher launcher = MyTest.tapOnMy(TestSupport.STUDENT, R.id.treasure);
        WebActivity wealth = launcher.follow();
        assertEquals("财富", wealth.getIntent().getStringExtra("title"));
        String page = fetch(loadedUrl(wealth));
        // The seeded student account holds 300 包子.
        assertTrue(page.contains("300 个包子"));

        // The taps only start screens, so the wealth page stays in use and the same fetched page
        // supplies each following link.
        tap(wealth, link(page, "native=1"));
        assertEquals(CodeActivity.class.getName(), launcher.started().getComponent().getClassName());
        tap(wealth, link(page, "native=baoziRule"));
        Intent rules = launcher.started();
        assertEquals("包子规则", rules.getStringExtra("title"));
        assertTrue(fetch(rules.getStringExtra("url")).contains("充值 30 元得 300 个包子"));
        tap(wealth, link(page, "native=2"));
        Intent recharge = launcher.started();
        assertEquals("充值", recharge.getStringExtra("title"));
        assertTrue(recharge.getStringExtra("url").contains("/recharge/create_record.htm"));
    }

    @Test
    public void rechargeThroughAlipayStaysUnpaid() throws Exception {
        Launcher launcher = MyTest.tapOnMy(TestSupport.newUser("free"), R.id.treasure);
        WebActivity wealth = launcher.follow();
        tap(wealth, link(fetch(loadedUrl(wealth)), "native=2"));
        WebActivity recharge = launcher.follow();
        tap(recharge, link(fetch(loadedUrl(recharge)), "payment=alipay"));

        // No Alipay here: it reports failure, the screen says so and stays.
        toast("支付失败");
        // After the failed payment the recharge screen is still open.
        assertFalse(recharge.isFinishing());
        // A new account's balance stays at zero, so nothing was credited.
        assertTrue(fund().contains("\"baoziBalance\":0"));
        // The wealth page, fetched again, lists the order as unpaid.
        assertTrue(fetch(loadedUrl(wealth)).contains("6元 60 个包子 未支付"));
    }

    @Test
    public void buyingAMembershipTakesADiscountCodeAndStaysUnpaid() throws Exception {
        String mobile = TestSupport.newUser("free");
        Launcher launcher = MyTest.tapOnMy(mobile, R.id.buyVip);
        WebActivity buy = launcher.follow();
        String page = fetch(loadedUrl(buy));
        assertTrue(page.contains("普通会员") && page.contains("掌柜会员"));

        tap(buy, link(page, "type=ordinary"));
        // Choosing the ordinary membership opens the discount-code dialog instead of a new screen.
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code instanceof CodeDialog);
        ((EditText) code.findViewById(R.id.input_code)).setText("AL000000000");
        // The rejected code leaves the same dialog open, so its field is filled again below.
        code.findViewById(R.id.confirm).performClick();
        toast("优惠码无效");
        ((EditText) code.findViewById(R.id.input_code)).setText("AL202600004");
        // An accepted code moves on to the payment screen.
        code.findViewById(R.id.confirm).performClick();
        WebActivity payment = launcher.follow();
        assertEquals("支付订单", payment.getIntent().getStringExtra("title"));
        String order = fetch(loadedUrl(payment));
        // The order carries the membership price and the accepted code.
        assertTrue(order.contains("299元") && order.contains("AL202600004"));

        tap(payment, link(order, "payType=alipay"));
        toast("支付失败");
        assertFalse(payment.isFinishing());
        // The role is checked twice: in the cache and in the answer to a fresh login.
        assertEquals("free", UserCache.getUser().getRole());
        assertTrue(post("https://api.appbackend.example/account/login.htm", "mobileNo", mobile,
                "password", PASSWORD).contains("\"role\":\"free\""));

        // The ignore link asks for confirmation in a hint dialog; confirming starts the main
        // screen.
        tap(payment, link(order, "native=ignore"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(MainActivity.class.getName(), launcher.started().getComponent().getClassName());

        // Uses the buy page fetched at the start; its login link starts the login screen.
        tap(buy, link(page, "native=login"));
        assertEquals(LoginActivity.class.getName(), launcher.started().getComponent().getClassName());
    }
}
