/*
 * Part of the stand-in server (StubServer): the backend's homework (作业) of video lectures,
 * data.json "busyworks" ({id, videoId, userId, content, createTime}) and what users hand in while
 * it runs (appended there). Whether the user has handed in a lecture's homework
 * (/busywork/check_submit.htm), and the server pages: 交作业 (/busywork/to_edit.htm, its form
 * posts to /busywork/submit.htm, whose answer hands the app native=list), 查看作业 of a lecture
 * (/busywork/list.htm), 我的作业 (/busywork/my.htm) and Ta的作业 (/busywork/ta.htm).
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.Pages.PAGES;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Busywork {

    /** Ids of homework handed in while the server runs, after the seeded ones. */
    static final AtomicLong nextId = new AtomicLong(1970);

    static void register() {
        ROUTES.put("/busywork/check_submit.htm", req ->
                ok(submitted(Accounts.user(req), StubServer.id(Videos.video(param(req, "videoId", "视频不存在")))) ? "y" : "n"));
        PAGES.put("/busywork/to_edit.htm", Busywork::editPage);
        PAGES.put("/busywork/submit.htm", Busywork::submit);
        PAGES.put("/busywork/list.htm", Busywork::listPage);
        PAGES.put("/busywork/my.htm", req -> userPage(req, Accounts.user(req), "我的作业"));
        PAGES.put("/busywork/ta.htm", req -> {
            Accounts.user(req);
            Map<String, Object> person = Accounts.users.get(Videos.number(param(req, "personId", "用户不存在")));
            if (person == null) {
                throw new Fail("40004", "用户不存在");
            }
            return userPage(req, person, "Ta的作业");
        });
    }

    static boolean submitted(Map<String, Object> user, String videoId) {
        return mine(user, videoId) != null;
    }

    /** The user's homework for the lecture, or null. */
    static Map<String, Object> mine(Map<String, Object> user, String videoId) {
        for (Map<String, Object> work : of(videoId)) {
            if (Accounts.id(user) == Videos.number(work.get("userId"))) {
                return work;
            }
        }
        return null;
    }

    /** The homework of a lecture, oldest first. */
    static List<Map<String, Object>> of(String videoId) {
        List<Map<String, Object>> works = new ArrayList<>();
        List<Map<String, Object>> all = list("busyworks");
        synchronized (all) {
            for (Map<String, Object> work : all) {
                if (videoId.equals(String.valueOf(work.get("videoId")))) {
                    works.add(work);
                }
            }
        }
        return works;
    }

    // ---------------------------------------------------------------- pages

    /** 交作业: a form with the user's earlier answer, if any, posting to /busywork/submit.htm. */
    static String editPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = Videos.video(param(req, "videoId", "视频不存在"));
        Map<String, Object> work = mine(user, StubServer.id(video));
        return Pages.page("交作业", "<h1>" + escape(video.get("title")) + "</h1><p>" + escape(video.get("description")) + "</p>"
                + "<form method=\"post\" action=\"" + escape(Pages.url(req, "/busywork/submit.htm", "videoId", StubServer.id(video))) + "\">"
                + "<textarea name=\"content\">" + (work == null ? "" : escape(work.get("content"))) + "</textarea>"
                + "<button type=\"submit\">提交</button></form>");
    }

    /** Keeps the user's homework for the lecture (replacing an earlier one), then hands the app native=list. */
    static String submit(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = Videos.video(param(req, "videoId", "视频不存在"));
        String content = param(req, "content", "请填写作业内容");
        List<Map<String, Object>> all = list("busyworks");
        synchronized (all) {
            Map<String, Object> work = mine(user, StubServer.id(video));
            if (work == null) {
                work = new LinkedHashMap<>();
                work.put("id", nextId.getAndIncrement());
                work.put("videoId", video.get("id"));
                work.put("userId", Accounts.id(user));
                all.add(work);
            }
            work.put("content", content);
            work.put("createTime", LocalDate.now().toString());
        }
        return Pages.page("交作业", "<p>作业已提交</p>" + link(req, "查看作业", "/busywork/to_edit.htm", "native", "list", "videoId", StubServer.id(video)));
    }

    /** 查看作业: everyone's homework for the lecture; a name opens that user (native=user), the user's own can be edited (native=1). */
    static String listPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = Videos.video(param(req, "videoId", "视频不存在"));
        StringBuilder body = new StringBuilder("<h1>" + escape(video.get("title")) + "</h1>");
        for (Map<String, Object> work : of(StubServer.id(video))) {
            body.append("<div class=\"busywork\">").append(link(req, Accounts.nickname(work.get("userId")), req.path(), "native", "user", "id", work.get("userId")))
                    .append("<p>").append(escape(work.get("content"))).append("</p>");
            if (Accounts.id(user) == Videos.number(work.get("userId"))) {
                body.append(link(req, "修改", req.path(), "native", "1", "id", work.get("id"), "videoId", StubServer.id(video)));
            }
            body.append("</div>");
        }
        return Pages.page("查看作业", body.toString());
    }

    /** The lectures whose homework the user handed in; each opens that lecture's homework (native=1, id = the lecture). */
    static String userPage(Request req, Map<String, Object> person, String title) {
        StringBuilder body = new StringBuilder();
        List<Map<String, Object>> all = list("busyworks");
        synchronized (all) {
            for (Map<String, Object> work : all) {
                if (Accounts.id(person) == Videos.number(work.get("userId"))) {
                    Map<String, Object> video = Videos.video(String.valueOf(work.get("videoId")));
                    body.append("<div class=\"busywork\">").append(link(req, String.valueOf(video.get("title")), req.path(), "native", "1", "id", video.get("id")))
                            .append("<p>").append(escape(work.get("content"))).append("</p></div>");
                }
            }
        }
        return Pages.page(title, body.length() == 0 ? "<p>还没有作业</p>" : body.toString());
    }
}
