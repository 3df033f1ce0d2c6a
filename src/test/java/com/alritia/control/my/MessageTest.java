/*
 * Runs two scenarios against the local test server, which setUp starts after clearing the cached
 * user. The first picks a gallery picture through the page's file chooser and sends the feedback
 * form itself as a multipart post carrying those bytes. It then checks the list and detail pages,
 * downloading the screenshot and comparing it byte for byte. The second taps each link on the
 * message page, records which screens each tap started and checks them and their order.
 * formAction, sendForm and the two download methods do the HTTP work the web view would do.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alritia.Gallery;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.fetch;
import static com.alritia.TestSupport.link;
import static com.alritia.TestSupport.links;
import static com.alritia.TestSupport.loadedUrl;
import static com.alritia.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 71 and 72: sending feedback with a screenshot, the messages and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The application whose record of started activities is drained after each message tap.
     */
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    @Test
    public void feedbackWithAScreenshotIsSentAndListed() throws Exception {
        // The bytes are compared exactly after the round trip, so they need not form a real image.
        byte[] picture = "a screenshot of the problem".getBytes(StandardCharsets.UTF_8);
        File file = Gallery.put(picture);
        Launcher launcher = MyTest.tapOnMy(TestSupport.newUser("free"), R.id.setting);
        launcher.follow().findViewById(R.id.opinionFeedback).performClick();
        WebActivity feedback = launcher.follow();
        assertEquals("意见反馈", feedback.getIntent().getStringExtra("title"));
        // The new account starts with no feedback, so the list shows its empty text.
        assertTrue(fetch(loadedUrl(feedback)).contains("暂无反馈"));

        feedback.findViewById(R.id.more).performClick();
        WebActivity add = launcher.follow();
        String form = fetch(loadedUrl(add));
        // A tap on the page's file field: the WebView asks the screen for a picture.
        Uri[][] picked = new Uri[1][];
        WebView web = TestSupport.webView(add);
        // Calls the chrome client as the web view would for a file field, with no chooser
        // parameters.
        web.getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        Intent chooser = launcher.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The request the screen started is a chooser that wraps a get-content request limited to
        // images.
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // The picked file's uri reaches the page's callback.
        assertEquals(Uri.fromFile(file), picked[0][0]);

        // The page sends its form with the picture, and then says it is done.
        String words = "希望有夜间模式 " + System.nanoTime();
        String answer = sendForm(formAction(form), words, picture);
        tap(add, link(answer, "native=2"));
        // The page's done link gives the add screen the REFRESH result before it is popped and the
        // list is fetched again.
        assertEquals(WebActivity.REFRESH, shadowOf(add).getResultCode());
        launcher.back();
        String list = fetch(loadedUrl(feedback));
        assertTrue(list.contains(words));

        tap(feedback, link(list, "native=detail"));
        Intent detail = launcher.started();
        assertEquals("意见详情", detail.getStringExtra("title"));
        String page = fetch(detail.getStringExtra("url"));
        assertTrue(page.contains(words));
        Matcher screenshot = Pattern.compile("<img src=\"([^\"]*)\"").matcher(page);
        assertTrue(screenshot.find());
        // The screenshot the detail page links to must be exactly the uploaded bytes.
        assertArrayEquals(picture, download(screenshot.group(1)));
    }

    @Test
    public void eachMessageOpensItsScreen() throws Exception {
        // An existing account whose messages the server holds.
        Launcher launcher = MyTest.tapOnMy(TestSupport.ORDINARY, R.id.message);
        WebActivity inbox = launcher.follow();
        assertEquals("消息", inbox.getIntent().getStringExtra("title"));
        Map<String, String> opened = new LinkedHashMap<>();
        List<String> articles = new ArrayList<>();
        for (String link : links(fetch(loadedUrl(inbox)))) {
            tap(inbox, link);
            List<String> screens = new ArrayList<>();
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // queue and each link sees only the screens its own tap started.
            for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().endsWith("ClockInDetailsActivity")) articles.add(next.getStringExtra("url"));
                // With a title, the id is the number after videoId, articleId or orderId in the
                // url. When none is present, the trailing alternative matches the whole url and
                // leaves group 2 empty, so "?orderId=7" gives "7" and no id gives "". Without a
                // title, the videoId extra is used, or else the id extra.
                String id = next.hasExtra("title") ? next.getStringExtra("title") + " " + next.getStringExtra("url").replaceAll(".*[?&](videoId|articleId|orderId)=(\\d+).*|.*", "$2")
                        : next.getStringExtra(next.hasExtra("videoId") ? "videoId" : "id");
                // The last one started comes first.
                screens.add(0, next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + id);
            }
            // The key is the word after native= in the link. The LinkedHashMap keeps tap order; a
            // repeated key would replace the value but keep its first position.
            opened.put(link.replaceAll(".*native=(\\w+).*", "$1"), String.join(", ", screens));
        }
        assertEquals("LiveDetailActivity 300", opened.get("live"));
        assertEquals("VodDetailActivity 100, WebActivity 全部评论 100", opened.get("replyVideoComment"));
        assertEquals("VodDetailActivity 101, WebActivity 全部评论 101", opened.get("fineVideoComment"));
        assertEquals("ClockInDetailsActivity 604, WebActivity 全部评论 604", opened.get("replyArticleComment"));
        assertEquals("ClockInDetailsActivity 601, WebActivity 全部评论 601", opened.get("fineArticleComment"));
        // The article of message 1393 loads (newest first: 1394's 601 came before it).
        assertTrue(fetch(articles.get(1)).contains("窑变来自釉中铜与铁在窑火中的变化"));
        assertEquals("RewardDetailsActivity 1000", opened.get("bestAnswer"));
        assertEquals("RewardDetailsActivity 1001", opened.get("taskOperate"));
        // The order list's url holds no id, hence the empty id after its title.
        assertEquals("WebActivity 订单 , WebActivity 订单详情 1350", opened.get("orderSend"));
        // The keys must come out in the order the links appear on the page.
        assertEquals(Arrays.asList("orderSend", "taskOperate", "bestAnswer", "fineArticleComment", "replyArticleComment",
                "fineVideoComment", "replyVideoComment", "live"), new ArrayList<>(opened.keySet()));
    }

    /** Where the page's form is sent. */
    private static String formAction(String html) {
        // Takes the first action attribute found in the page.
        Matcher m = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        // The action comes from raw HTML, so escaped ampersands are turned back into separators.
        return m.group(1).replace("&amp;", "&");
    }

    /** Posts the feedback form as the WebView does: multipart, with the content and the picture. */
    private static String sendForm(String url, String content, byte[] picture) throws Exception {
        // The nanoTime suffix keeps the boundary from occurring inside the content.
        String boundary = "----form" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Two parts, the text field content and a file part screenshot with a JPEG type, separated
        // by CRLF lines as the multipart format requires.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + content + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"screenshot\"; filename=\"shot.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(picture);
        // The final boundary ends with "--" to close the body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes the connection send the body as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Reading the answer completes the request; a status of 400 or above makes getInputStream
        // throw, failing the test.
        return new String(download(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    private static byte[] download(String url) throws Exception {
        return download(new URL(url).openStream());
    }

    private static byte[] download(InputStream in) throws Exception {
        // The stream is closed here, so callers hand it over and must not use it again.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Writes only the n bytes each read returned, until read gives -1 at the end of the
            // stream.
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }
}
