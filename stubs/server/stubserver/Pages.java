/*
 * Part of the stand-in server (StubServer): the server pages (H5) that the app shows in its web
 * views, as plain HTML built from data.json and from what the user did. A link that the app acts
 * on carries native=... after a first parameter (x=1), the way KgWebViewClient reads it. Also the
 * plain images that the data's picture URLs (/img/...) name.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Request;

final class Pages {

    /** A server page: the HTML for a request. */
    interface Page {
        String render(Request req) throws Exception;
    }

    /** Server pages by path, on every API host. Each part adds its own. */
    static final Map<String, Page> PAGES = new ConcurrentHashMap<>();

    static void register() {
        PAGES.put("/other/member_system.htm", Pages::memberSystem);
    }

    /** 会员体系: each membership type of data.json "memberTypes" with its price and what it gives. */
    static String memberSystem(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> type : StubServer.list("memberTypes")) {
            body.append("<div class=\"member\"><h2>").append(escape(type.get("name"))).append("</h2><p>")
                    .append(escape(type.get("price"))).append("元/年</p><p>")
                    .append(escape(type.get("description"))).append("</p></div>");
        }
        return page("会员体系", body.toString());
    }

    // ---------------------------------------------------------------- building pages

    /** A whole HTML page. */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    /**
     * A link to path on the request's host: x=1, then the name and value pairs given, and the
     * request's accessToken and h5Version, as the app's links carry them.
     */
    static String link(Request req, String text, String path, Object... pairs) {
        return "<a href=\"" + escape(url(req, path, pairs)) + "\">" + escape(text) + "</a>";
    }

    static String url(Request req, String path, Object... pairs) {
        StringBuilder url = new StringBuilder("https://").append(req.host()).append(path).append("?x=1");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), UTF_8));
        }
        for (String carried : new String[] {"accessToken", "h5Version"}) {
            String value = req.params().get(carried);
            if (value != null) {
                url.append('&').append(carried).append('=').append(URLEncoder.encode(value, UTF_8));
            }
        }
        return url.toString();
    }

    static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page for a request whose accessToken the server doesn't know: a link back to login. */
    static String expired(Request req) {
        return page("请重新登录", "<p>账户已过期，请重新登录</p>" + link(req, "登录", req.path(), "native", "login"));
    }

    static String failed(String message) {
        return page("出错了", "<p class=\"error\">" + escape(message) + "</p>");
    }

    static Reply html(String html) {
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(UTF_8), Map.of());
    }

    /** A small PNG of one colour, which the path picks: the pictures that data.json names. */
    static Reply image(String path) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray(), Map.of());
    }
}
