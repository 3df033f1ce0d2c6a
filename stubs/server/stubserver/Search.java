/*
 * Part of the stand-in server (StubServer): search. The hot words (data.json "hotWords": id, word)
 * and the search_v2 results: the keyword, or the text of the hot word hotWordsId (one of the two,
 * never both), matched over the titles of the data: bounties (their text), lectures, articles,
 * tools, consulting report albums (their title or one of their reports' titles) and audio albums
 * (their title or one of their tracks' titles). /search_v2/result.htm answers one item per kind
 * (task, video, article, tool, consultReport, audio), the first match with the kind's totalCount
 * (0 and nothing else when none matches), as SearchData parses it; /search_v2/result/<kind>_all.htm
 * pages all the matches of one kind, each as that kind's list shows it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;

final class Search {

    static final List<String> TYPES = List.of("task", "video", "article", "tool", "consultReport", "audio");

    static void register() {
        ROUTES.put("/search/hot_words.htm", req -> {
            Accounts.user(req);
            return ok(list("hotWords"));
        });
        ROUTES.put("/search_v2/result.htm", Search::result);
        Map<String, String> all = Map.of("task_all", "task", "video_all", "video", "article_all", "article",
                "tool_all", "tool", "report_all", "consultReport", "audio_all", "audio");
        all.forEach((path, type) -> ROUTES.put("/search_v2/result/" + path + ".htm",
                req -> StubServer.paged(found(type, keyword(req), Accounts.user(req)), req)));
    }

    /** Each kind's first match and its count of matches. */
    static Map<String, Object> result(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String keyword = keyword(req);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String type : TYPES) {
            List<Map<String, Object>> found = found(type, keyword, user);
            Map<String, Object> group = found.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(found.get(0));
            if (type.equals("task") && !found.isEmpty()) {
                group.put("taskOperateCount", group.get("operateNum"));
                group.put("taskOperateName", group.get("operatorName"));
                group.put("taskPeekCount", group.get("peekNum"));
            }
            group.put("type", type);
            group.put("totalCount", found.size());
            groups.add(group);
        }
        return ok(groups);
    }

    /** The keyword, or the word of hotWordsId; Fail 40001 when both or neither are sent. */
    static String keyword(Request req) {
        String keyword = req.params().getOrDefault("keyword", "").trim();
        String hotWordsId = req.params().getOrDefault("hotWordsId", "").trim();
        if (!keyword.isEmpty() && !hotWordsId.isEmpty()) {
            throw new Fail("40001", "搜索词和热词只能二选一");
        }
        if (!hotWordsId.isEmpty()) {
            return String.valueOf(StubServer.byId("hotWords", hotWordsId).get("word"));
        }
        if (keyword.isEmpty()) {
            throw new Fail("40001", "请输入要搜索的文章、视频、悬赏");
        }
        return keyword;
    }

    /** The items of one kind whose title holds the keyword (any case), each as that kind's list shows it to the user. */
    static List<Map<String, Object>> found(String type, String keyword, Map<String, Object> user) {
        List<Map<String, Object>> found = new ArrayList<>();
        switch (type) {
            case "task":
                for (Map<String, Object> task : Tasks.tasks()) {
                    if (holds(task.get("content"), keyword)) {
                        found.add(Tasks.view(task, user));
                    }
                }
                break;
            case "video":
                for (Map<String, Object> video : list("videos")) {
                    if (holds(video.get("title"), keyword)) {
                        found.add(Videos.row(video));
                    }
                }
                break;
            case "article":
                for (Map<String, Object> article : list("articles")) {
                    if (holds(article.get("title"), keyword)) {
                        found.add(Articles.row(article, user));
                    }
                }
                break;
            case "tool":
                for (Map<String, Object> tool : list("tools")) {
                    if (holds(tool.get("title"), keyword)) {
                        found.add(Tools.row(tool, user));
                    }
                }
                break;
            case "consultReport":
                for (Map<String, Object> album : list("consultAlbums")) {
                    if (holds(album.get("title"), keyword) || Reports.reports(album).stream().anyMatch(r -> holds(r.get("title"), keyword))) {
                        found.add(albumView(album));
                    }
                }
                break;
            default:
                for (Map<String, Object> album : list("audioAlbums")) {
                    if (holds(album.get("title"), keyword) || list("audioTracks").stream().anyMatch(track ->
                            album.get("id").equals(track.get("audioAlbumId")) && holds(track.get("title"), keyword))) {
                        found.add(Audio.album(user, album));
                    }
                }
        }
        return found;
    }

    /** A report album as ConsultReportBean parses it. */
    static Map<String, Object> albumView(Map<String, Object> album) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : new String[] {"id", "title", "pic", "expireDateStr", "packPrice"}) {
            view.put(field, album.get(field));
        }
        return view;
    }

    static boolean holds(Object title, String keyword) {
        return title != null && title.toString().toLowerCase().contains(keyword.toLowerCase());
    }
}
