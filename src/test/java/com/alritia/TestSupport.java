package com.alritia;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.cache.UserCache;
import com.alritia.entity.User;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, and waiting for work that answers on the main thread;
 * the seeded users and logging in as one; reading the SMS code that the server logs; server pages
 * and the links on them, tapped as the WebView hands them to its WebViewClient.
 */
public class TestSupport {

    /** The seeded users of stubs/server/data.json, one per role, and their password. */
    public static final String FREE = "13800000001", ORDINARY = "13800000002", STUDENT = "13800000003",
            PONTIL = "13800000004", PASSWORD = "alritia2026";

    private static Process server;

    /**
     * Starts stubs/server in a JVM of its own (the JDK's TLS server does not run inside Robolectric's
     * sandbox) unless it is running already, and waits until it listens.
     */
    public static synchronized void startServer() throws Exception {
        if (server != null || listening()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "-cp", "target/test-classes", "stubserver.StubServer")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) fail("stub server did not start: target/stub-server.log");
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the device's storage where screen keeps its crops (its static CUT_PATH, kept for the life
     * of the process, while Robolectric gives each test new storage).
     */
    public static void storageOf(Class<? extends Activity> screen) throws Exception {
        String cut = org.robolectric.util.ReflectionHelpers.getStaticField(screen, "CUT_PATH");
        storageAt(Paths.get(cut).getParent().getParent());
    }

    /** Puts the device's storage in dir, and has FileProvider read its roots again there. */
    public static void storageAt(java.nio.file.Path dir) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dir);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Ends a test's screens: they finish, and the server answers still on their way to them are
     * dropped (under Robolectric finished screens stay in ActivityManager, and such an answer would
     * reach them during the next test).
     */
    public static void closeScreens() {
        com.eldetec.android.geek.manager.ActivityManager.getActivity().finishAll();
        com.eldetec.android.geek.http.GeekHttp.getHttp().getQueue().cancelAll();
    }

    /** Runs the main looper until the screen has shown this toast. */
    public static void toast(String text) throws Exception {
        waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until every request of the app's queue has been answered on the main thread. */
    public static void waitForAnswers() throws Exception {
        java.lang.reflect.Field running = com.yolanda.nohttp.RequestQueue.class.getDeclaredField("running");
        running.setAccessible(true);
        java.util.Set<?> requests = (java.util.Set<?>) running.get(com.eldetec.android.geek.http.GeekHttp.getHttp().getQueue());
        waitFor(requests::isEmpty);
    }

    /**
     * A pull on the list: its PtrFrameLayout refreshes. Robolectric's clock stands still while the
     * looper runs, so the header's scroll would never end: it is made instant.
     */
    public static void pull(in.srain.cube.views.ptr.PtrFrameLayout refresh) {
        refresh.setDurationToClose(0);
        refresh.setDurationToCloseHeader(0);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs the user in through the stand-in (as LoginActivity does) and caches it; returns it. */
    public static User login(String mobile, String password) throws Exception {
        startServer();
        JSONObject answer = JSON.parseObject(post("https://api.appbackend.example/account/login.htm",
                "mobileNo", mobile, "password", password, "deviceType", "android"));
        assertEquals(answer.getString("retMsg"), "10000", answer.getString("retCode"));
        User user = answer.getObject("data", User.class);
        UserCache.putUser(user);
        return user;
    }

    /**
     * A new user of role (free, ordinary, student) registered through the stand-in, with PASSWORD;
     * a member's order is paid, the payment service's notice played here. Returns the mobile.
     */
    public static String newUser(String role) throws Exception {
        startServer();
        String mobile = "139" + String.format("%08d", (long) (Math.random() * 1e8));
        post("https://api.studio-app.example/checkcode/send.htm", "mobileNo", mobile, "type", "signup");
        JSONObject answer = JSON.parseObject(post("https://api.appbackend.example/account/register.htm", "mobileNo", mobile,
                "checkCode", smsCode(mobile, "signup"), "password", PASSWORD, "type", role));
        assertEquals(answer.getString("retMsg"), "10000", answer.getString("retCode"));
        if (!role.equals("free")) {
            String order = fetch("https://api.shop.example/buy_member/create_record.htm?memberType=ordinary&accessToken="
                    + answer.getJSONObject("data").getString("accessToken"));
            post("https://api.studio-app.example/buy_member/notify.htm", "out_trade_no", link(order, "payType=wechat").replaceAll(".*orderId=(\\d+).*", "$1"));
        }
        return mobile;
    }

    /** The last code that the stand-in "sent" to mobile for type (it writes it to its log). */
    public static String smsCode(String mobile, String type) throws Exception {
        Matcher m = Pattern.compile("SMS to " + mobile + " \\(" + type + "\\): (\\d{6})")
                .matcher(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) code = m.group(1);
        if (code == null) fail("no code sent to " + mobile);
        return code;
    }

    /** POSTs the name and value pairs as a form; returns the answer's text. */
    public static String post(String url, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection.getInputStream());
    }

    /** The text at url (a server page, as the WebView loads it). */
    public static String fetch(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }

    /** The links of a page, in order. */
    public static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) links.add(m.group(1).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        return links;
    }

    /** The first link of the page that contains part. */
    public static String link(String html, String part) {
        for (String link : links(html)) if (link.contains(part)) return link;
        fail("no link with " + part + " in " + html);
        return null;
    }

    /** The screen's web view (X5's WebView, e.g. WebActivity's). */
    public static WebView webView(Activity activity) {
        WebView found = find(activity.getWindow().getDecorView());
        if (found == null) fail("no web view on " + activity);
        return found;
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The URL that the screen's web view loaded last. */
    public static String loadedUrl(Activity activity) {
        return shadowOf((android.webkit.WebView) webView(activity).getView()).getLastLoadedUrl();
    }

    /** A tap on a link of the page: the WebView hands its URL to the screen's WebViewClient. */
    public static void tap(Activity activity, String url) {
        WebView webView = webView(activity);
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
