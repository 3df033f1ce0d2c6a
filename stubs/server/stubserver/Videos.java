/*
 * Part of the stand-in server (StubServer): the backend's courses and video lectures (data.json
 * "courses" and "videos", and the comments of "videoComments"). A course's lectures
 * (/course/section_list.htm), a lecture's detail as the players show it (/video/detail.htm,
 * /course/video_list.htm: the lecture, its course's other lectures, comments, who shared and who
 * rewarded it), likes and favourites (the per-user marks like:video, favorite:video,
 * like:videoComment), sharing (/share/video.htm: the lecture's "shareReward" in 包子, once per
 * lecture and user, kept as the mark shared:video), and the server pages of a lecture: its
 * comments, its rewards and their ranking, and the H5 player (/video/play.htm). Rewards are the
 * items of data.json "rewards" ({videoId, userId, fee}) that the reward part appends.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Pages.PAGES;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.id;
import static stubserver.StubServer.param;

final class Videos {

    static void register() {
        ROUTES.put("/course/section_list.htm", Videos::sectionList);
        ROUTES.put("/video/detail.htm", req -> ok(detail(Accounts.user(req), video(param(req, "id", "视频不存在")))));
        ROUTES.put("/course/video_list.htm", req -> ok(detail(Accounts.user(req), video(param(req, "videoId", "视频不存在")))));
        ROUTES.put("/like/video.htm", req -> toggle(req, "like:video"));
        ROUTES.put("/favorite/video.htm", req -> toggle(req, "favorite:video"));
        ROUTES.put("/like/video_comment.htm", Videos::likeComment);
        ROUTES.put("/share/video.htm", Videos::share);
        PAGES.put("/comment/video/list.htm", Videos::commentPage);
        PAGES.put("/reward/video/list.htm", req -> rewardPage(req, "全部打赏", false));
        PAGES.put("/reward/reward_rank.htm", req -> rewardPage(req, "打赏排行榜", true));
        PAGES.put("/video/play.htm", Videos::playPage);
    }

    // ---------------------------------------------------------------- endpoints

    /** The lectures of a course, pageNum counted from 0 as the app sends it. */
    static Map<String, Object> sectionList(Request req) {
        Accounts.user(req);
        Map<String, Object> course = StubServer.byId("courses", param(req, "courseId", "课程不存在"));
        List<Map<String, Object>> lectures = new ArrayList<>();
        for (Map<String, Object> video : lectures(course.get("id"))) {
            lectures.add(row(video));
        }
        return StubServer.paged(lectures, req);
    }

    /** A lecture as the lists show it: its author, price and likes. */
    static Map<String, Object> row(Map<String, Object> video) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", video.get("id"));
        row.put("title", video.get("title"));
        row.put("pic", video.get("pic"));
        row.put("createTime", video.get("createTime"));
        row.put("userId", video.get("userId"));
        row.put("userName", Accounts.nickname(video.get("userId")));
        row.put("avatarUrl", face(video.get("userId")).get("avatarUrl"));
        row.put("accessRole", video.get("accessRole"));
        row.put("price", video.get("price"));
        row.put("likes", number(video.get("likes")) + markedBy("like:video", id(video)).size());
        return row;
    }

    /** Marks or unmarks the lecture (videoId) for the user. */
    static Map<String, Object> toggle(Request req, String kind) {
        Map<String, Object> user = Accounts.user(req);
        Accounts.toggle(user, kind, id(video(param(req, "videoId", "视频不存在"))));
        return ok(null);
    }

    static Map<String, Object> likeComment(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String videoId = id(video(param(req, "videoId", "视频不存在")));
        Map<String, Object> comment = StubServer.byId("videoComments", param(req, "commentId", "评论不存在"));
        if (!videoId.equals(String.valueOf(comment.get("videoId")))) {
            throw new Fail("40004", "评论不存在");
        }
        Accounts.toggle(user, "like:videoComment", id(comment));
        return ok(null);
    }

    /** The first share of a lecture earns its shareReward in 包子 (the answer's data); later ones earn nothing. */
    static Map<String, Object> share(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = video(param(req, "videoId", "视频不存在"));
        return Content.shareReward(user, "video", id(video), number(video.get("shareReward")));
    }

    // ---------------------------------------------------------------- pages

    /** 全部评论: the lecture's comments, the writer's name opening their home page (native=1). */
    static String commentPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = video(param(req, "videoId", "视频不存在"));
        StringBuilder body = new StringBuilder("<h1>" + escape(video.get("title")) + "</h1>");
        for (Map<String, Object> c : comments(user, video)) {
            body.append("<div class=\"comment\">").append(link(req, Accounts.nickname(c.get("userId")), req.path(), "native", "1", "id", c.get("userId")))
                    .append("<p>").append(escape(c.get("content"))).append("</p><span>").append(c.get("likes")).append("赞</span></div>");
        }
        return Pages.page("全部评论", body.toString());
    }

    /** 全部打赏 (each reward, newest first) or 打赏排行榜 (each user's total, largest first). */
    static String rewardPage(Request req, String title, boolean ranking) {
        Accounts.user(req);
        String videoId = param(req, "videoId", "视频不存在");
        List<Map<String, Object>> rows = ranking ? rewarders(videoId) : new ArrayList<>(rewards(videoId));
        if (!ranking) {
            Collections.reverse(rows);
        }
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> row : rows) {
            body.append("<div class=\"reward\">").append(link(req, Accounts.nickname(row.get("userId")), req.path(), "native", "1", "id", row.get("userId")))
                    .append("<span>").append(row.get("fee")).append("个包子</span></div>");
        }
        return Pages.page(title, rows.isEmpty() ? "<p>还没有人打赏</p>" : body.toString());
    }

    /**
     * The H5 player of VODActivity. Past the preview the page hands the app reason=invisible (the
     * user's role may not watch it) or reason=notpay (not paid for).
     */
    static String playPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> video = video(param(req, "id", "视频不存在"));
        String body = "<h1>" + escape(video.get("title")) + "</h1><video src=\"https://h5.example/video/" + escape(video.get("vid")) + ".mp4\"></video>";
        if (!allowed(user, video)) {
            body += link(req, "试看结束", req.path(), "reason", "invisible", "id", id(video));
        } else if (!"y".equals(Content.isPay(user, "video", video))) {
            body += link(req, "试看结束", req.path(), "reason", "notpay", "id", id(video));
        }
        return Pages.page(String.valueOf(video.get("title")), body);
    }

    // ---------------------------------------------------------------- the lecture as the app parses it

    /** VideoData: the lecture with this user's state, its course's lectures, comments, shares and rewards. */
    static Map<String, Object> detail(Map<String, Object> user, Map<String, Object> video) {
        String id = id(video);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String field : new String[] {"id", "title", "description", "pic", "audioUrl", "type", "accessRole", "price", "pptPicUrls"}) {
            d.put(field, video.get(field));
        }
        d.put("videoId", video.get("vid"));
        d.put("playAuth", "auth-" + video.get("vid") + "-" + Accounts.id(user));
        d.put("isPay", Content.isPay(user, "video", video));
        d.put("isFavorite", Accounts.marked(user, "favorite:video", id) ? "y" : "n");
        d.put("isLike", Accounts.marked(user, "like:video", id) ? "y" : "n");
        d.put("likes", number(video.get("likes")) + markedBy("like:video", id).size());
        d.put("isTask", Busywork.submitted(user, id) ? "y" : "n");
        d.put("shareUrl", "https://h5.example/video/share.htm?id=" + id);
        List<Map<String, Object>> course = new ArrayList<>();
        for (Map<String, Object> lecture : video.get("courseId") == null ? List.<Map<String, Object>>of() : lectures(video.get("courseId"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : new String[] {"id", "title", "pic", "accessRole"}) {
                row.put(field, lecture.get(field));
            }
            course.add(row);
        }
        d.put("courseVideoList", course);
        List<Map<String, Object>> comments = comments(user, video);
        d.put("commentList", comments);
        d.put("commentNum", comments.size());
        List<Map<String, Object>> shares = new ArrayList<>();
        for (Long userId : markedBy("shared:video", id)) {
            shares.add(face(userId));
        }
        d.put("shareList", shares);
        d.put("shareNum", shares.size());
        List<Map<String, Object>> rewards = new ArrayList<>();
        for (Map<String, Object> row : rewarders(id)) {
            rewards.add(face(row.get("userId")));
        }
        d.put("rewardList", rewards);
        return d;
    }

    static List<Map<String, Object>> comments(Map<String, Object> user, Map<String, Object> video) {
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> c : list("videoComments")) {
            if (id(video).equals(String.valueOf(c.get("videoId")))) {
                Map<String, Object> row = face(c.get("userId"));
                row.put("id", c.get("id"));
                row.put("content", c.get("content"));
                row.put("isFine", c.get("isFine"));
                row.put("isLike", Accounts.marked(user, "like:videoComment", id(c)) ? "y" : "n");
                row.put("likes", number(c.get("likes")) + markedBy("like:videoComment", id(c)).size());
                comments.add(row);
            }
        }
        return comments;
    }

    /** The rewards of a lecture or live (data.json "rewards", appended by the reward part). */
    static List<Map<String, Object>> rewards(String videoId) {
        List<Map<String, Object>> rewards = new ArrayList<>();
        List<Map<String, Object>> all = list("rewards");
        synchronized (all) {
            for (Map<String, Object> r : all) {
                if (videoId.equals(String.valueOf(r.get("videoId")))) {
                    rewards.add(r);
                }
            }
        }
        return rewards;
    }

    /** Each rewarding user once with their total fee, largest first. */
    static List<Map<String, Object>> rewarders(String videoId) {
        Map<String, Map<String, Object>> byUser = new LinkedHashMap<>();
        for (Map<String, Object> r : rewards(videoId)) {
            Map<String, Object> row = byUser.computeIfAbsent(String.valueOf(r.get("userId")), k -> new LinkedHashMap<>(Map.of("userId", r.get("userId"), "fee", 0L)));
            row.put("fee", number(row.get("fee")) + number(r.get("fee")));
        }
        List<Map<String, Object>> rows = new ArrayList<>(byUser.values());
        rows.sort(Comparator.comparingLong(row -> -number(row.get("fee"))));
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> video(String id) {
        return StubServer.byId("videos", id);
    }

    /** The lectures of a course, in data order. */
    static List<Map<String, Object>> lectures(Object courseId) {
        List<Map<String, Object>> lectures = new ArrayList<>();
        for (Map<String, Object> video : list("videos")) {
            if (String.valueOf(courseId).equals(String.valueOf(video.get("courseId")))) {
                lectures.add(video);
            }
        }
        return lectures;
    }

    /** Whether the user's role is one of the item's accessRole (no accessRole: everyone). */
    static boolean allowed(Map<String, Object> user, Map<String, Object> item) {
        Object roles = item.get("accessRole");
        return !(roles instanceof List) || ((List<?>) roles).isEmpty() || ((List<?>) roles).contains(user.get("role"));
    }

    /** The ids of the users who marked the item with kind. */
    static List<Long> markedBy(String kind, String itemId) {
        List<Long> ids = new ArrayList<>();
        Accounts.marks.forEach((userId, kinds) -> {
            if (kinds.containsKey(kind) && kinds.get(kind).contains(itemId)) {
                ids.add(userId);
            }
        });
        return ids;
    }

    /** A user as the lists show one: userId, avatarUrl, userRole. */
    static Map<String, Object> face(Object userId) {
        Map<String, Object> user = Accounts.users.get(number(userId));
        Map<String, Object> face = new LinkedHashMap<>();
        face.put("userId", userId);
        face.put("avatarUrl", user == null ? "" : user.get("avatarUrl"));
        face.put("userRole", user == null ? "free" : user.get("role"));
        return face;
    }


    static long number(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? 0 : Long.parseLong(String.valueOf(value));
    }

}
