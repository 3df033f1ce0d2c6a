/*
 * Part of the stand-in server (StubServer): the articles ("打卡") of data.json "articles". The list
 * with its date filter, the detail (JSON and page), favourites ("favorite:article") and likes
 * ("like:article"), the comments ("articleComments", to which users add), the rewards
 * ("articleRewards") and the 小笼包 (包子) that the first share of an article gives each user.
 * An article's createTime is daysAgo days before the server's start, so that the date filter of
 * the app, which shows the current month, finds articles; the list keeps the data's order, newest
 * first. Paying for an article is /browse/pay.htm (Content).
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.id;
import static stubserver.StubServer.param;

final class Articles {

    /** The 小笼包 that the first share of an article gives. */
    static final long SHARE_REWARD = 5;

    static void register() {
        LocalDate today = LocalDate.now();
        for (Map<String, Object> article : StubServer.list("articles")) {
            article.put("createTime", today.minusDays(((Number) article.get("daysAgo")).longValue()).toString());
        }
        ROUTES.put("/article/list.htm", Articles::list);
        ROUTES.put("/article/detail_json.htm", req -> ok(detail(Accounts.user(req), article(param(req, "id", "文章不存在")))));
        ROUTES.put("/favorite/article.htm", req -> toggle(req, "favorite:article"));
        ROUTES.put("/like/article.htm", req -> toggle(req, "like:article"));
        ROUTES.put("/share/article.htm", Articles::share);
        Pages.PAGES.put("/article/detail.htm", Articles::detailPage);
        Pages.PAGES.put("/comment/article/list.htm", Articles::commentPage);
        Pages.PAGES.put("/comment/article/add.htm", Articles::addComment);
        Pages.PAGES.put("/reward/article/list.htm", Articles::rewardPage);
    }

    /** The articles created from beginTime to endTime (yyyy-MM-dd, both days included; empty: no bound), paged. */
    static Map<String, Object> list(Request req) {
        Map<String, Object> user = Accounts.user(req);
        LocalDate begin = date(req, "beginTime");
        LocalDate end = date(req, "endTime");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> article : StubServer.list("articles")) {
            LocalDate created = LocalDate.parse((String) article.get("createTime"));
            if ((begin == null || !created.isBefore(begin)) && (end == null || !created.isAfter(end))) {
                found.add(row(article, user));
            }
        }
        return StubServer.paged(found, req);
    }

    /** An article as the lists show it to the user (ArticleListData). */
    static Map<String, Object> row(Map<String, Object> article, Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"id", "title", "introduction", "pic", "createTime", "browses", "price", "accessRole"}) {
            row.put(key, article.get(key));
        }
        row.put("userName", nickname(article.get("userId")));
        row.put("likes", likes(article));
        row.put("isLike", Accounts.marked(user, "like:article", id(article)) ? "y" : "n");
        row.put("isPay", Content.isPay(user, "article", article));
        return row;
    }

    static LocalDate date(Request req, String name) {
        String value = req.params().getOrDefault(name, "").trim();
        try {
            return value.isEmpty() ? null : LocalDate.parse(value);
        } catch (DateTimeParseException e) {
            throw new Fail("40001", "日期格式错误");
        }
    }

    /** The article as ClockInData parses it, for the user. */
    static Map<String, Object> detail(Map<String, Object> user, Map<String, Object> article) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : new String[] {"id", "title", "introduction", "pic"}) {
            d.put(key, article.get(key));
        }
        d.put("shareUrl", "https://h5.example/article/detail.htm?id=" + id(article));
        d.put("commentNum", comments(article).size());
        d.put("likes", likes(article));
        d.put("isLike", Accounts.marked(user, "like:article", id(article)) ? "y" : "n");
        d.put("isFavorite", Accounts.marked(user, "favorite:article", id(article)) ? "y" : "n");
        return d;
    }

    static Map<String, Object> toggle(Request req, String kind) {
        Map<String, Object> article = article(param(req, "articleId", "文章不存在"));
        Accounts.toggle(Accounts.user(req), kind, id(article));
        return ok(null);
    }

    /** The first share of an article by a user gives SHARE_REWARD 小笼包 (the answer's data); later ones give none. */
    static Map<String, Object> share(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> article = article(param(req, "articleId", "文章不存在"));
        return Content.shareReward(user, "article", id(article), SHARE_REWARD);
    }

    /** The article page (one for other roles or unpaid is refused): author, text, likes, links to comments and rewards. */
    static String detailPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> article = article(param(req, "id", "文章不存在"));
        Content.open(user, "article", article, "请先支付包子查看文章");
        synchronized (article) {
            article.put("browses", ((Number) article.get("browses")).longValue() + 1);
        }
        return Pages.page((String) article.get("title"), "<h1>" + escape(article.get("title")) + "</h1><p>"
                + link(req, nickname(article.get("userId")), req.path(), "native", "user", "id", article.get("userId"))
                + " " + escape(article.get("createTime")) + "</p><p>" + escape(article.get("content")) + "</p><p>赞 " + likes(article)
                + "</p>" + link(req, "评论 " + comments(article).size(), req.path(), "native", "comment")
                + " " + link(req, "打赏 " + rewards(article).size(), req.path(), "native", "reward"));
    }

    /** 全部评论: each comment with its author's link (native=1), and a form that adds one. */
    static String commentPage(Request req) {
        Map<String, Object> article = article(param(req, "articleId", "文章不存在"));
        StringBuilder body = new StringBuilder("<ul>");
        for (Map<String, Object> comment : comments(article)) {
            body.append("<li>").append(link(req, nickname(comment.get("userId")), req.path(), "native", "1", "id", comment.get("userId")))
                    .append(": ").append(escape(comment.get("content"))).append("</li>");
        }
        body.append("</ul><form action=\"/comment/article/add.htm\"><input type=\"hidden\" name=\"x\" value=\"1\">");
        for (String carried : new String[] {"articleId", "accessToken", "h5Version"}) {
            body.append("<input type=\"hidden\" name=\"").append(carried).append("\" value=\"")
                    .append(escape(req.params().getOrDefault(carried, ""))).append("\">");
        }
        body.append("<input name=\"content\"><button>发表</button></form>");
        return Pages.page("全部评论", body.toString());
    }

    /** The comment form's target: adds the user's comment, then shows the comments again. */
    static String addComment(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> article = article(param(req, "articleId", "文章不存在"));
        String content = param(req, "content", "请输入评论内容");
        List<Map<String, Object>> all = StubServer.list("articleComments");
        synchronized (all) {
            long next = 0;
            for (Map<String, Object> comment : all) {
                next = Math.max(next, ((Number) comment.get("id")).longValue());
            }
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", next + 1);
            comment.put("articleId", article.get("id"));
            comment.put("userId", Accounts.id(user));
            comment.put("content", content);
            all.add(comment);
        }
        return commentPage(req);
    }

    /** 全部打赏: who rewarded the article with how many 包子, each with a link to the user (native=1). */
    static String rewardPage(Request req) {
        Map<String, Object> article = article(param(req, "articleId", "文章不存在"));
        StringBuilder body = new StringBuilder("<ul>");
        for (Map<String, Object> reward : rewards(article)) {
            body.append("<li>").append(link(req, nickname(reward.get("userId")), req.path(), "native", "1", "id", reward.get("userId")))
                    .append(" 打赏 ").append(escape(reward.get("baozi"))).append(" 个包子</li>");
        }
        return Pages.page("全部打赏", body.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> article(String id) {
        return StubServer.byId("articles", id);
    }


    /** The data's likes and one for each user who likes the article now. */
    static long likes(Map<String, Object> article) {
        long likes = ((Number) article.get("likes")).longValue();
        for (Map<String, Set<String>> kinds : Accounts.marks.values()) {
            Set<String> liked = kinds.get("like:article");
            if (liked != null && liked.contains(id(article))) {
                likes++;
            }
        }
        return likes;
    }

    static List<Map<String, Object>> comments(Map<String, Object> article) {
        return of("articleComments", article);
    }

    static List<Map<String, Object>> rewards(Map<String, Object> article) {
        return of("articleRewards", article);
    }

    /** The items of a data.json list whose articleId is the article's id. */
    static List<Map<String, Object>> of(String name, Map<String, Object> article) {
        List<Map<String, Object>> all = StubServer.list(name);
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (all) {
            for (Map<String, Object> item : all) {
                if (id(article).equals(String.valueOf(item.get("articleId")))) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    static String nickname(Object userId) {
        String nickname = Accounts.nickname(userId);
        return nickname.isEmpty() || nickname.equals("null") ? "用户" + userId : nickname;
    }
}
