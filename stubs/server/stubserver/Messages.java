/*
 * Part of the stand-in server (StubServer): what the team and the user write to each other. The
 * user's messages (data.json "messages": type is the screen the app opens, targetId the live,
 * video, article, bounty or order it opens) and the feedback (意见反馈, data.json "feedback", and
 * what users send while the server runs, with a screenshot that is kept in the OSS bucket).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static stubserver.Pages.PAGES;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.Pages.page;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;

final class Messages {

    static void register() {
        PAGES.put("/my/message.htm", Messages::messages);
        PAGES.put("/other/feedback.htm", Messages::feedbackList);
        PAGES.put("/other/feedback_detail.htm", Messages::feedback);
        PAGES.put("/other/add_feedback.htm", Messages::addFeedback);
        Accounts.COUNTS.put("messageNum", user -> Money.mine("messages", user).size());
    }

    /** 消息: the user's messages, each linking to its item (native=type&id=targetId). */
    static String messages(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> message : Money.mine("messages", Accounts.user(req))) {
            body.append("<div class=\"message\"><h2>").append(escape(message.get("title"))).append("</h2><p>").append(escape(message.get("content")))
                    .append("</p>").append(link(req, "查看", req.path(), "native", message.get("type"), "id", message.get("targetId"))).append("</div>");
        }
        return page("消息", body.length() == 0 ? "<p>暂无消息</p>" : body.toString());
    }

    /** 意见反馈: the user's feedback, each opening its details (native=detail&id). */
    static String feedbackList(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> feedback : Money.mine("feedback", Accounts.user(req))) {
            body.append(link(req, String.valueOf(feedback.get("content")), req.path(), "native", "detail", "id", feedback.get("id")));
        }
        return page("意见反馈", body.length() == 0 ? "<p>暂无反馈</p>" : body.toString());
    }

    /** 意见详情: what the user wrote, the screenshot and the team's reply. */
    static String feedback(Request req) {
        Map<String, Object> feedback = Money.mine("feedback", Accounts.user(req), StubServer.param(req, "id", "反馈不存在"));
        Object screenshot = feedback.get("screenshot");
        return page("意见详情", "<p class=\"content\">" + escape(feedback.get("content")) + "</p>"
                + (screenshot == null || screenshot.equals("") ? "" : "<img src=\"" + escape(screenshot) + "\">")
                + "<p class=\"reply\">" + escape(feedback.getOrDefault("reply", "我们会尽快处理。")) + "</p>");
    }

    /**
     * 添加反馈: a form (multipart: content, mobileNo, a screenshot picked through the file chooser);
     * posted, the feedback is kept and the page says so (native=2).
     */
    static String addFeedback(Request req) throws Exception {
        Map<String, Object> user = Accounts.user(req);
        if (!req.method().equals("POST")) {
            return page("添加反馈", "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + escape(Pages.url(req, req.path()))
                    + "\"><textarea name=\"content\"></textarea><input name=\"mobileNo\"><input type=\"file\" name=\"screenshot\" accept=\"image/*\">"
                    + "<button>提交</button></form>");
        }
        Map<String, byte[]> form = multipart(req);
        String content = form.containsKey("content") ? new String(form.get("content"), StandardCharsets.UTF_8).trim() : "";
        if (content.isEmpty()) {
            throw new Fail("40001", "请输入反馈内容");
        }
        String screenshot = "";
        byte[] picture = form.get("screenshot");
        if (picture != null && picture.length > 0) {
            String key = ((Map<?, ?>) StubServer.data.get("init")).get("ossPathFeedback") + "/" + Money.NEXT_ID.incrementAndGet() + ".jpg";
            String etag = "\"" + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(picture)) + "\"";
            StubServer.ossObjects.put(key, new StubServer.OssObject(picture, "image/jpeg", etag));
            screenshot = StubServer.ossUrl(key);
        }
        byte[] mobile = form.get("mobileNo");
        Money.add("feedback", user, "content", content, "mobileNo", mobile == null ? "" : new String(mobile, StandardCharsets.UTF_8),
                "screenshot", screenshot);
        return page("添加反馈", "<p>提交成功</p>" + link(req, "完成", req.path(), "native", "2"));
    }

    /** The fields of a multipart/form-data body by name (files as their bytes). */
    static Map<String, byte[]> multipart(Request req) {
        Map<String, byte[]> fields = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(req.headers().getFirst("Content-Type")));
        if (!boundary.find()) {
            return fields;
        }
        for (String part : new String(req.body(), ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end >= 0 && name.find() && name.start() < end && part.endsWith("\r\n")) {
                fields.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1));
            }
        }
        return fields;
    }
}
