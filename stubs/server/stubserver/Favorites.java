/*
 * Part of the stand-in server (StubServer): the user's collections (My → 收藏). The lists
 * /favorite/<kind>_list.htm, built from the per-user marks that the other parts keep when the user
 * favourites an item on their screens (favorite:video, favorite:article, favorite:task,
 * favorite:tool, favorite:goods, favorite:audio), the latest first, each item as its part's list
 * shows it; the page of favourite consulting report albums (favorite:consultReport, by album id),
 * each a link that opens the album (native=albumList). A tool's page and a goods item's page are
 * server pages that favourite the item themselves: their 收藏 button is a form that posts to
 * /favorite/tool.htm or /favorite/goods.htm, which marks or unmarks it and shows the page again.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import static stubserver.Pages.escape;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.byId;
import static stubserver.StubServer.param;

final class Favorites {

    static void register() {
        ROUTES.put("/favorite/video_list.htm", req -> list(req, "favorite:video", (user, id) -> Videos.row(Videos.video(id))));
        ROUTES.put("/favorite/article_list.htm", req -> list(req, "favorite:article", (user, id) -> Articles.row(Articles.article(id), user)));
        ROUTES.put("/favorite/task_list.htm", req -> list(req, "favorite:task", (user, id) -> Tasks.view(byId("tasks", id), user)));
        ROUTES.put("/favorite/tool_list.htm", req -> list(req, "favorite:tool", (user, id) -> Tools.row(byId("tools", id), user)));
        ROUTES.put("/favorite/goods_list.htm", req -> list(req, "favorite:goods", (user, id) -> Shop.goodsView(byId("goods", id))));
        ROUTES.put("/favorite/audio_list.htm", req -> list(req, "favorite:audio", (user, id) -> {
            Map<String, Object> track = byId("audioTracks", id);
            Map<String, Object> view = Audio.track(user, track);
            view.put("audioAlbumId", track.get("audioAlbumId"));
            return view;
        }));
        Pages.PAGES.put("/favorite/consult_report_list.htm", Favorites::reportPage);
        Pages.PAGES.put("/favorite/tool.htm", req -> {
            toggle(req, "favorite:tool", "tools");
            return Tools.toolPage(req);
        });
        Pages.PAGES.put("/favorite/goods.htm", req -> {
            toggle(req, "favorite:goods", "goods");
            return Shop.detail(req);
        });
    }

    /** A page of the items the user marked with kind, the latest first. */
    static Map<String, Object> list(Request req, String kind, BiFunction<Map<String, Object>, String, Map<String, Object>> view) {
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : latestFirst(user, kind)) {
            items.add(view.apply(user, id));
        }
        return StubServer.paged(items, req);
    }

    static List<String> latestFirst(Map<String, Object> user, String kind) {
        Set<String> marks = Accounts.marks(user, kind);
        List<String> ids;
        synchronized (marks) {
            ids = new ArrayList<>(marks);
        }
        Collections.reverse(ids);
        return ids;
    }

    /** 收藏的咨询报告: each favourite album, a link that opens it (native=albumList). */
    static String reportPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        StringBuilder body = new StringBuilder();
        for (String id : latestFirst(user, "favorite:consultReport")) {
            Map<String, Object> album = Reports.album(id);
            body.append("<div class=\"album\">").append(Pages.link(req, String.valueOf(album.get("title")), req.path(), "native", "albumList", "id", id))
                    .append("<p>").append(escape(album.get("expireDateStr"))).append("</p></div>\n");
        }
        return Pages.page("收藏的咨询报告", body.length() == 0 ? "<p>还没有收藏咨询报告</p>" : body.toString());
    }

    /** Marks the item id of the data list, or unmarks it when it was marked. */
    static void toggle(Request req, String kind, String list) {
        Accounts.toggle(Accounts.user(req), kind, String.valueOf(byId(list, param(req, "id", "内容不存在")).get("id")));
    }

    /** The 收藏 / 取消收藏 button of an item's page: a form that posts the item's id (and the page's accessToken and h5Version) to path. */
    static String button(Request req, String path, String kind, Object id) {
        boolean marked = Accounts.marked(Accounts.user(req), kind, String.valueOf(id));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", id);
        fields.put("accessToken", req.params().getOrDefault("accessToken", ""));
        fields.put("h5Version", req.params().getOrDefault("h5Version", ""));
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + path + "\">");
        fields.forEach((name, value) -> form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(value)).append("\">"));
        return form.append("<button>").append(marked ? "取消收藏" : "收藏").append("</button></form>").toString();
    }
}
