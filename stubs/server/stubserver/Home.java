/*
 * Part of the stand-in server (StubServer): the backend's home tab. The banners (data.json
 * "banners": type, targetId and what the banner shows; a banner on a video or article takes that
 * item's accessRole, price and the user's isPay), the newest ids that the sub-tabs' red dots
 * compare (/browse/newest_id.htm: the largest id of "videos", "articles" and "tools"), the course
 * index with the live header (/video/index.htm, /video/list.htm: "courses" paged from pageNum 0,
 * and the first item of "lives") and the teaching-video page.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;

final class Home {

    /** The banner types whose target may cost 包子, and the type /browse/pay.htm takes for them. */
    static final Map<String, String> PAID_TYPES = Map.of("video", "video", "article", "article");

    static void register() {
        ROUTES.put("/banner/list.htm", Home::banners);
        ROUTES.put("/browse/newest_id.htm", req -> {
            Accounts.user(req);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("videoId", newest("videos"));
            d.put("articleId", newest("articles"));
            d.put("toolId", newest("tools"));
            return ok(d);
        });
        ROUTES.put("/video/index.htm", Home::index);
        ROUTES.put("/video/list.htm", Home::index);
        Pages.PAGES.put("/other/teaching_video.htm", req -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, Object> banner : list("banners")) {
                if ("teachingVideo".equals(banner.get("type"))) {
                    Map<String, Object> video = Videos.video(String.valueOf(banner.get("targetId")));
                    body.append("<h2>").append(Pages.escape(video.get("title"))).append("</h2><video src=\"https://h5.example/video/")
                            .append(Pages.escape(video.get("vid"))).append(".mp4\"></video>");
                }
            }
            return Pages.page("教学视频", body.toString());
        });
    }

    static Map<String, Object> banners(Request req) {
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Map<String, Object> banner : list("banners")) {
            Map<String, Object> b = new LinkedHashMap<>(banner);
            String type = PAID_TYPES.get(String.valueOf(banner.get("type")));
            if (type != null) {
                try {
                    Map<String, Object> item = Content.item(type, String.valueOf(banner.get("targetId")));
                    b.put("accessRole", item.get("accessRole"));
                    b.put("price", String.valueOf(Content.price(item)));
                    b.put("isPay", Content.isPay(user, type, item));
                } catch (StubServer.Fail missing) {
                    // the target's list is not there: a free banner
                }
            }
            banners.add(b);
        }
        return ok(banners);
    }

    static long newest(String name) {
        long newest = 0;
        for (Map<String, Object> item : list(name)) {
            newest = Math.max(newest, Videos.number(item.get("id")));
        }
        return newest;
    }

    /** VideoListData: a page of courses (pageNum from 0), the page count and the live header. */
    static Map<String, Object> index(Request req) {
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> courses = list("courses");
        Map<String, Object> d = new LinkedHashMap<>();
        Map<String, Object> page = StubServer.paged(courses, req);
        d.put("courseList", page.get("data"));
        d.put("totalPage", page.get("totalPage"));
        d.put("videoLive", liveHeader(user));
        return ok(d);
    }

    /**
     * The first live of data.json "lives" as the header shows it, or null when there is none. Its
     * follow state is the user's mark subscribe:live, which /video_live/subscribe.htm toggles.
     */
    static Map<String, Object> liveHeader(Map<String, Object> user) {
        List<Map<String, Object>> lives = list("lives");
        if (lives.isEmpty()) {
            return null;
        }
        Map<String, Object> live = lives.get(0);
        Map<String, Object> host = Accounts.users.get(Videos.number(live.get("userId")));
        Map<String, Object> h = new LinkedHashMap<>();
        for (String field : new String[] {"id", "title", "pic", "price", "accessRole", "userId"}) {
            h.put(field, live.get(field));
        }
        h.put("createTime", live.getOrDefault("createTime", live.get("liveTime")));
        h.put("userName", host == null ? "" : host.get("nickname"));
        h.put("avatarUrl", host == null ? "" : host.get("avatarUrl"));
        h.put("userRole", host == null ? "free" : host.get("role"));
        h.put("isSubScribe", Accounts.marked(user, Live.SUBSCRIBE, StubServer.id(live)) ? "y" : "n");
        return h;
    }
}
