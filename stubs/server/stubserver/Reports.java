/*
 * Part of the stand-in server (StubServer): the consulting reports. Albums of data.json
 * "consultAlbums" (packPrice buys all their reports; featured ones head the tool tab) and the
 * reports of "consultReports" (albumId, price; pdf: the report has a PDF file, which this server
 * makes). The album page and its favourite ("favorite:consultReport", by album id), report orders
 * (create_order makes one, for one report or a whole album) and their payment: WeChat and Alipay
 * get their payment parameters and stay unpaid (no payment service here); 包子 pay at once and
 * the reports are the user's ("paid:consultReport", by report id). A bought report is shown by
 * /consult_report/see.htm and its PDF by /consult_report/file.htm.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Reports {

    /** Report orders by order id: userId, reportId, reportType, amount, status (unpaid, paid). */
    static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    static final AtomicLong nextOrder = new AtomicLong(1300);

    static void register() {
        ROUTES.put("/consult_report/album_list_json.htm", Reports::albumJson);
        ROUTES.put("/favorite/consult_report.htm", req -> {
            Map<String, Object> album = album(param(req, "consultReportId", "报告不存在"));
            Accounts.toggle(Accounts.user(req), "favorite:consultReport", String.valueOf(album.get("id")));
            return ok(null);
        });
        ROUTES.put("/buy_consult_report/pay.htm", Reports::pay);
        Pages.PAGES.put("/consult_report/album_list.htm", Reports::albumPage);
        Pages.PAGES.put("/buy_consult_report/create_order.htm", Reports::createOrder);
        Pages.PAGES.put("/consult_report/see.htm", Reports::see);
        StubServer.FILES.put("/consult_report/file.htm", Reports::file);
    }

    /** The album's title and whether the user keeps it as a favourite, as ConsultReportFavorite parses it. */
    static Map<String, Object> albumJson(Request req) {
        Map<String, Object> album = album(param(req, "id", "报告不存在"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(album.get("id")));
        d.put("title", album.get("title"));
        d.put("isFavorite", Accounts.marked(Accounts.user(req), "favorite:consultReport", String.valueOf(album.get("id"))) ? "y" : "n");
        return ok(d);
    }

    /**
     * The album page: each report (native=albumContent, with isPay; a bought one also native=see),
     * the whole album's order (native=createOrder, pack) and the other albums (native=albumList).
     */
    static String albumPage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> album = album(param(req, "id", "报告不存在"));
        StringBuilder body = new StringBuilder("<h1>").append(escape(album.get("title"))).append("</h1><p>")
                .append(escape(album.get("expireDateStr"))).append("</p><ul>");
        boolean all = true;
        for (Map<String, Object> report : reports(album)) {
            boolean bought = bought(user, report);
            all &= bought;
            body.append("<li>").append(link(req, report.get("title") + " ¥" + report.get("price"), req.path(),
                    "native", "albumContent", "id", report.get("id"), "isPay", bought ? "y" : "n"));
            if (bought) {
                body.append(' ').append(link(req, "查看", req.path(), "native", "see", "reportId", report.get("id")));
            }
            body.append("</li>");
        }
        body.append("</ul>");
        if (!all) {
            body.append(link(req, "打包购买全部" + reports(album).size() + "篇 ¥" + album.get("packPrice"), req.path(),
                    "native", "createOrder", "reportId", album.get("id"), "reportType", "pack"));
        }
        body.append("<h2>更多报告</h2>");
        for (Map<String, Object> other : StubServer.list("consultAlbums")) {
            if (other != album) {
                body.append(link(req, (String) other.get("title"), req.path(), "native", "albumList", "id", other.get("id"))).append(' ');
            }
        }
        return Pages.page((String) album.get("title"), body.toString());
    }

    /** 购买报告: makes an order for one report (single) or a whole album (pack) and offers its payments (native=buyreport). */
    static String createOrder(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String reportId = param(req, "reportId", "报告不存在");
        String type = param(req, "reportType", "报告类型错误");
        String title;
        Object amount;
        if (type.equals("single")) {
            Map<String, Object> report = StubServer.byId("consultReports", reportId);
            title = (String) report.get("title");
            amount = report.get("price");
        } else if (type.equals("pack")) {
            Map<String, Object> album = album(reportId);
            title = album.get("title") + "（全部" + reports(album).size() + "篇）";
            amount = album.get("packPrice");
        } else {
            throw new Fail("40001", "报告类型错误");
        }
        String orderId = String.valueOf(nextOrder.incrementAndGet());
        Map<String, Object> order = new ConcurrentHashMap<>();
        order.put("userId", Accounts.id(user));
        order.put("reportId", reportId);
        order.put("reportType", type);
        order.put("amount", Long.parseLong(String.valueOf(amount)));
        order.put("status", "unpaid");
        orders.put(orderId, order);
        return Pages.page("购买报告", "<h1>" + escape(title) + "</h1><p>订单号 " + orderId + "，应付 ¥" + escape(amount) + "</p>"
                + link(req, "微信支付", req.path(), "native", "buyreport", "orderId", orderId, "payType", "wechat") + " "
                + link(req, "支付宝支付", req.path(), "native", "buyreport", "orderId", orderId, "payType", "alipay") + " "
                + link(req, "包子支付（" + amount + "个包子）", req.path(), "native", "buyreport", "orderId", orderId, "payType", "baozi"));
    }

    /**
     * Pays the user's order: wechat answers the parameters that PayData parses and alipay the
     * order string, and the order stays unpaid; baozi takes the amount in 包子 (40011 when too few)
     * and the order's reports become the user's.
     */
    static Map<String, Object> pay(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> order = orders.get(param(req, "orderId", "订单不存在"));
        if (order == null || !order.get("userId").equals(Accounts.id(user))) {
            throw new Fail("40004", "订单不存在");
        }
        String orderId = req.params().get("orderId");
        switch (param(req, "payType", "请选择支付方式")) {
            case "wechat":
            case "alipay":
                return ok(Money.payment(req, orderId, String.valueOf(order.get("amount")), "咨询报告"));
            case "baozi":
                synchronized (order) {
                    if (order.get("status").equals("paid")) {
                        throw new Fail("40015", "订单已支付");
                    }
                    Accounts.spend(user, (Long) order.get("amount"));
                    order.put("status", "paid");
                }
                List<Map<String, Object>> reports = order.get("reportType").equals("pack")
                        ? reports(album((String) order.get("reportId"))) : List.of(StubServer.byId("consultReports", (String) order.get("reportId")));
                for (Map<String, Object> report : reports) {
                    Accounts.marks(user, "paid:consultReport").add(String.valueOf(report.get("id")));
                }
                return ok(null);
            default:
                throw new Fail("40001", "请选择支付方式");
        }
    }

    /** A bought report: its text, and for a report with a PDF the link that the app downloads (native=report&type=file). */
    static String see(Request req) {
        Map<String, Object> report = boughtReport(req);
        String body = "<h1>" + escape(report.get("title")) + "</h1><p>" + escape(report.get("content")) + "</p>";
        if (Boolean.TRUE.equals(report.get("pdf"))) {
            // The app names the downloaded file after what follows the URL's last dot: the URL ends with the file's name.
            String file = "https://" + req.host() + "/consult_report/file.htm?x=1&native=report&type=file&reportId=" + report.get("id")
                    + "&accessToken=" + req.params().get("accessToken") + "&name=report" + report.get("id") + ".pdf";
            body += "<a href=\"" + escape(file) + "\">下载PDF</a>";
        }
        return Pages.page((String) report.get("title"), body);
    }

    /** The PDF of a bought report. */
    static StubServer.Reply file(Request req) {
        Map<String, Object> report = boughtReport(req);
        if (!Boolean.TRUE.equals(report.get("pdf"))) {
            throw new Fail("40004", "报告没有文件");
        }
        return new StubServer.Reply(200, "application/pdf", pdf("Alritia consult report " + report.get("id")), Map.of());
    }

    /** A one-page PDF that shows text (ASCII). */
    static byte[] pdf(String text) {
        String content = "BT /F1 24 Tf 72 760 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(US_ASCII);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> album(String id) {
        return StubServer.byId("consultAlbums", id);
    }

    static List<Map<String, Object>> reports(Map<String, Object> album) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> report : StubServer.list("consultReports")) {
            if (String.valueOf(album.get("id")).equals(String.valueOf(report.get("albumId")))) {
                found.add(report);
            }
        }
        return found;
    }

    static boolean bought(Map<String, Object> user, Map<String, Object> report) {
        return Accounts.marked(user, "paid:consultReport", String.valueOf(report.get("id")));
    }

    /** The report of reportId, or Fail 40012 when the user has not bought it. */
    static Map<String, Object> boughtReport(Request req) {
        Map<String, Object> report = StubServer.byId("consultReports", param(req, "reportId", "报告不存在"));
        if (!bought(Accounts.user(req), report)) {
            throw new Fail("40012", "请先购买报告");
        }
        return report;
    }
}
