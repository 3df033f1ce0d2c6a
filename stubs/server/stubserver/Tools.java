/*
 * Part of the stand-in server (StubServer): the tools. Tool categories of data.json "categories"
 * (parentId 0 for the top level, which a list without parentId gives too; the parent's id for a
 * sub-category), the tools of "tools" (each in a sub-category, categoryId; paid for with
 * /browse/pay.htm type tool, Content), the tool's page (/consult_report/album_detail.htm, with its
 * screenshot link) and the consult report that a tool may come with (reportId, one of Reports),
 * whose prices album_pay_info gives.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Pages.escape;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Tools {

    static void register() {
        ROUTES.put("/category/list_v2.htm", Tools::categoriesWithReports);
        ROUTES.put("/category/list.htm", req -> StubServer.paged(children(req.params().getOrDefault("parentId", "")), req));
        ROUTES.put("/tool/list.htm", Tools::tools);
        ROUTES.put("/consult_report/album_pay_info.htm", Tools::payInfo);
        Pages.PAGES.put("/consult_report/album_detail.htm", Tools::toolPage);
    }

    /** A page of the top-level categories (or parentId's children) with the featured report albums, as UtilBean parses it. */
    static Map<String, Object> categoriesWithReports(Request req) {
        Map<String, Object> page = StubServer.paged(children(req.params().getOrDefault("parentId", "0")), req);
        List<Map<String, Object>> featured = new ArrayList<>();
        for (Map<String, Object> album : StubServer.list("consultAlbums")) {
            if (Boolean.TRUE.equals(album.get("featured"))) {
                Map<String, Object> bean = new LinkedHashMap<>(album);
                bean.remove("featured");
                featured.add(bean);
            }
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("categoryList", page.get("data"));
        bean.put("consultReportList", featured);
        bean.put("totalPage", page.get("totalPage"));
        page.put("data", bean);
        return page;
    }

    /** The categories whose parent is parentId ("0" or none: the top level). */
    static List<Map<String, Object>> children(String parentId) {
        parentId = parentId.trim().isEmpty() ? "0" : parentId.trim();
        if (!parentId.equals("0")) {
            StubServer.byId("categories", parentId);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> category : StubServer.list("categories")) {
            if (parentId.equals(String.valueOf(category.get("parentId")))) {
                found.add(category);
            }
        }
        return found;
    }

    /** The tools of sub-category secondCategory, or else of the sub-categories of firstCategory, or else all; paged, as UtilData parses them. */
    static Map<String, Object> tools(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String first = req.params().getOrDefault("firstCategory", "");
        String second = req.params().getOrDefault("secondCategory", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> tool : StubServer.list("tools")) {
            Map<String, Object> category = StubServer.byId("categories", String.valueOf(tool.get("categoryId")));
            if (second.isEmpty() ? first.isEmpty() || first.equals(String.valueOf(category.get("parentId")))
                    : second.equals(String.valueOf(category.get("id")))) {
                found.add(row(tool, user));
            }
        }
        return StubServer.paged(found, req);
    }

    /** A tool as UtilData parses it, for the user. */
    static Map<String, Object> row(Map<String, Object> tool, Map<String, Object> user) {
        Map<String, Object> category = StubServer.byId("categories", String.valueOf(tool.get("categoryId")));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"id", "title", "pic", "price", "accessRole"}) {
            row.put(key, tool.get(key));
        }
        row.put("isPay", Content.isPay(user, "tool", tool));
        row.put("secondCategoryName", category.get("name"));
        row.put("secondCategoryDescription", category.get("description"));
        return row;
    }

    /** The tool's page for a user who may see it (of its roles, paid or free), with a link that asks the app for a screenshot and its 收藏 button (Favorites). */
    static String toolPage(Request req) {
        Map<String, Object> tool = StubServer.byId("tools", param(req, "id", "工具不存在"));
        Content.open(Accounts.user(req), "tool", tool, "请先支付包子查看工具");
        // UtilDetailActivity acts on a link that ends with native=screenshot.
        String screenshot = Pages.url(req, req.path(), "id", tool.get("id")) + "&native=screenshot";
        return Pages.page((String) tool.get("title"), "<h1>" + escape(tool.get("title")) + "</h1><p>" + escape(tool.get("content"))
                + "</p><a href=\"" + escape(screenshot) + "\">截图保存</a>" + Favorites.button(req, "/favorite/tool.htm", "favorite:tool", tool.get("id")));
    }

    /**
     * What buying the tool's report costs, as ConsultReportPayBean parses it: the report alone
     * (singleReportId, singlePrice) or its whole album (packReportId, packPrice, totalCount reports),
     * and whether the user has bought it. A tool without a report has no singleReportId.
     */
    static Map<String, Object> payInfo(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> tool = StubServer.byId("tools", param(req, "id", "工具不存在"));
        Map<String, Object> info = new LinkedHashMap<>();
        if (tool.get("reportId") == null) {
            info.put("firstTitle", StubServer.byId("categories", String.valueOf(tool.get("categoryId"))).get("name"));
            info.put("secondTitle", tool.get("title"));
            info.put("isPay", "n");
            return ok(info);
        }
        Map<String, Object> report = StubServer.byId("consultReports", String.valueOf(tool.get("reportId")));
        Map<String, Object> album = StubServer.byId("consultAlbums", String.valueOf(report.get("albumId")));
        info.put("firstTitle", album.get("title"));
        info.put("secondTitle", report.get("title"));
        info.put("isPay", Reports.bought(user, report) ? "y" : "n");
        info.put("singlePrice", report.get("price"));
        info.put("packPrice", album.get("packPrice"));
        info.put("singleReportId", String.valueOf(report.get("id")));
        info.put("packReportId", String.valueOf(album.get("id")));
        info.put("totalCount", Reports.reports(album).size());
        return ok(info);
    }
}
