/*
 * Part of the stand-in server (StubServer): the shop (西市) and its orders. The goods of data.json
 * "goods" (banners: those with a "bannerPic"; members-only goods: an "accessRole"; their message
 * board: "messages"), the goods' share content, confirming an order (the goods and a delivery
 * address of the user: data.json "addresses", fields userId, name, mobileNo, province, city,
 * county, address, which the My part keeps; read here only), paying it (the order is made then, in
 * "orders", and stays unpaid: see Money), the user's orders, cancelling an unpaid one, their
 * evaluation and invoice.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Pages.PAGES;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.Pages.page;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Shop {

    /** The order that each user (by id) is confirming: an order not made yet, with its id, goods and address. */
    static final Map<Long, Map<String, Object>> confirming = new ConcurrentHashMap<>();
    static final Map<String, String> STATUS = Map.of("unpaid", "待付款", "paid", "待发货", "sent", "待收货",
            "received", "待评价", "finished", "已完成", "cancelled", "已取消");

    static void register() {
        ROUTES.put("/goods/index.htm", Shop::index);
        ROUTES.put("/goods/list.htm", req -> StubServer.paged(StubServer.list("goods").stream().map(Shop::goodsView).toList(), req));
        ROUTES.put("/share/goods.htm", Shop::share);
        PAGES.put("/goods/detail.htm", Shop::detail);
        PAGES.put("/goods/message_list.htm", Shop::messages);
        PAGES.put("/order/confirm.htm", Shop::confirm);
        PAGES.put("/order/choose_address.htm", Shop::chooseAddress);
        PAGES.put("/order/payment.htm", Shop::payment);
        ROUTES.put("/order/pay.htm", Shop::pay);
        PAGES.put("/order/list.htm", Shop::orders);
        PAGES.put("/order/detail.htm", Shop::order);
        PAGES.put("/order/cancel.htm", Shop::cancel);
        PAGES.put("/order/to_evaluation.htm", Shop::evaluation);
        ROUTES.put("/order/check_invoice.htm", req -> ok(received(req, "当前订单状态无法开具发票")));
        PAGES.put("/order/to_order_invoice.htm", Shop::invoice);
        Accounts.COUNTS.put("orderNum", user -> Money.mine("orders", user).size());
    }

    /** The shop's banners: {bannerList: [{pic, targetId}]}. */
    static Map<String, Object> index(Request req) {
        return ok(Map.of("bannerList", StubServer.list("goods").stream().filter(goods -> goods.get("bannerPic") != null)
                .map(goods -> Map.of("pic", goods.get("bannerPic"), "targetId", goods.get("id"))).toList()));
    }

    /** A goods item as GoodsData parses it. */
    static Map<String, Object> goodsView(Map<String, Object> goods) {
        return Map.of("id", goods.get("id"), "title", goods.get("title"), "pic", goods.get("pic"), "price", goods.get("price"),
                "memberPrice", goods.get("memberPrice"));
    }

    static Map<String, Object> share(Request req) {
        Accounts.user(req);
        Map<String, Object> goods = StubServer.byId("goods", param(req, "goodsId", "内容不存在"));
        return ok(Map.of("title", goods.get("title"), "description", goods.get("description"), "pic", goods.get("pic")));
    }

    /** 商品详情: links to the message board (native=1) and to buy it (native=2; with accessRole and currentRole when members-only), its 收藏 button (Favorites). */
    static String detail(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> goods = StubServer.byId("goods", param(req, "id", "内容不存在"));
        Object id = goods.get("id");
        String buy = goods.get("accessRole") == null ? link(req, "立即购买", req.path(), "native", "2", "id", id)
                : link(req, "立即购买（会员专享）", req.path(), "native", "2", "id", id, "accessRole", goods.get("accessRole"), "currentRole", user.get("role"));
        return page("商品详情", "<img src=\"" + escape(goods.get("pic")) + "\"><h1>" + escape(goods.get("title")) + "</h1><p class=\"price\">¥"
                + escape(price(goods, user)) + "</p><p>" + escape(goods.get("description")) + "</p>"
                + link(req, "留言（" + messagesOf(goods).size() + "）", req.path(), "native", "1", "goodsId", id) + buy
                + Favorites.button(req, "/favorite/goods.htm", "favorite:goods", id));
    }

    /** 留言列表 of a goods item: each message with its writer's nickname and a link to the writer (native=1). */
    static String messages(Request req) {
        Accounts.user(req);
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> message : messagesOf(StubServer.byId("goods", param(req, "goodsId", "内容不存在")))) {
            Map<String, Object> writer = Accounts.users.get(((Number) message.get("userId")).longValue());
            body.append("<div class=\"message\">").append(link(req, writer == null ? "用户" : String.valueOf(writer.get("nickname")), req.path(),
                    "native", "1", "id", message.get("userId"))).append("<p>").append(escape(message.get("content"))).append("</p></div>");
        }
        return page("留言列表", body.length() == 0 ? "<p>暂无留言</p>" : body.toString());
    }

    /**
     * 确认订单: goodsId names the goods to buy (a new order being confirmed, with the user's first
     * address); a deliveryId of the user's addresses (as the app reloads the page after the address
     * is chosen) goes to the order of those goods being confirmed. Links to choose the address
     * (native=4) and to pay (native=2 with the order's id).
     */
    static String confirm(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String id = param(req, "goodsId", "内容不存在");
        Map<String, Object> address = address(user, req.params().get("deliveryId"));
        Map<String, Object> order = address == null ? null : confirming.get(Accounts.id(user));
        if (address == null || order == null || !id.equals(String.valueOf(order.get("goodsId")))) {
            Map<String, Object> goods = StubServer.byId("goods", id);
            Object role = goods.get("accessRole");
            if (role != null && !String.valueOf(role).contains(String.valueOf(user.get("role")))) {
                throw new Fail("40013", "此商品只对会员开放");
            }
            order = new ConcurrentHashMap<>(Map.of("id", Money.NEXT_ID.incrementAndGet(), "userId", Accounts.id(user),
                    "goodsId", goods.get("id"), "title", goods.get("title"), "price", price(goods, user), "status", "unpaid"));
            confirming.put(Accounts.id(user), order);
            List<Map<String, Object>> addresses = My.addresses(user);
            address = addresses.isEmpty() ? null : addresses.get(0);
        }
        if (address != null) {
            order.put("delivery", address.get("name") + " " + address.get("mobileNo") + " " + address.get("province")
                    + address.get("city") + address.get("county") + address.get("address"));
        }
        return page("确认订单", "<h1>" + escape(order.get("title")) + "</h1><p class=\"price\">¥" + escape(order.get("price")) + "</p><p class=\"delivery\">"
                + escape(order.getOrDefault("delivery", "请选择收货地址")) + "</p>"
                + link(req, "选择收货地址", req.path(), "native", "4", "goodsId", order.get("goodsId"))
                + link(req, "提交订单", req.path(), "native", "2", "orderId", order.get("id")));
    }

    /** 选择收货地址: the user's addresses, each chosen by native=2&id, and a link to add one (native=1). */
    static String chooseAddress(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> address : My.addresses(Accounts.user(req))) {
            body.append(link(req, address.get("name") + " " + address.get("mobileNo") + " " + address.get("province") + address.get("city")
                    + address.get("county") + address.get("address"), req.path(), "native", "2", "id", address.get("id")));
        }
        return page("选择收货地址", (body.length() == 0 ? "<p>暂无收货地址</p>" : body) + link(req, "新增收货地址", req.path(), "native", "1"));
    }

    /** 支付订单 of an order being confirmed or an unpaid one: its amount and a link per payType. */
    static String payment(Request req) {
        Map<String, Object> order = payable(req);
        return page("支付订单", "<p>" + escape(order.get("title")) + " <span class=\"price\">¥" + escape(order.get("price")) + "</span></p>"
                + link(req, "微信支付", req.path(), "payType", "wechat", "orderId", order.get("id"))
                + link(req, "支付宝", req.path(), "payType", "alipay", "orderId", order.get("id")));
    }

    /** Makes the order being confirmed (it joins the user's orders, unpaid), and the payment parameters of an unpaid order. */
    static Map<String, Object> pay(Request req) {
        Map<String, Object> order = payable(req);
        Object payment = Money.payment(req, order.get("id"), String.valueOf(order.get("price")), String.valueOf(order.get("title")));
        if (confirming.remove(Accounts.id(Accounts.user(req)), order)) {
            order.put("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            List<Map<String, Object>> orders = StubServer.list("orders");
            synchronized (orders) {
                orders.add(order);
            }
        }
        return ok(payment);
    }

    /** 订单: the user's orders, each with its details (native=1), paying an unpaid one (native=3); customer service (native=tel). */
    static String orders(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> order : Money.mine("orders", Accounts.user(req))) {
            body.append("<div class=\"order\"><p>").append(escape(order.get("title"))).append(" ¥").append(escape(order.get("price")))
                    .append(" <span class=\"status\">").append(STATUS.get(order.get("status"))).append("</span></p>")
                    .append(link(req, "订单详情", req.path(), "native", "1", "orderId", order.get("id")));
            if ("unpaid".equals(order.get("status"))) {
                body.append(link(req, "去支付", req.path(), "native", "3", "orderId", order.get("id")));
            }
            body.append("</div>");
        }
        return page("订单", (body.length() == 0 ? "<p>暂无订单</p>" : body) + link(req, "联系客服", req.path(), "native", "tel"));
    }

    /** 订单详情: the goods (native=3), paying or cancelling it (pay, a form), evaluating it (evaluation), calling the seller (tel). */
    static String order(Request req) {
        Map<String, Object> order = Money.mine("orders", Accounts.user(req), param(req, "orderId", "订单不存在"));
        Object status = order.get("status");
        Map<String, Object> goods = StubServer.byId("goods", String.valueOf(order.get("goodsId")));
        return page("订单详情", "<h1>" + escape(order.get("title")) + "</h1><p class=\"price\">¥" + escape(order.get("price"))
                + "</p><p class=\"status\">" + STATUS.get(status) + "</p><p class=\"delivery\">" + escape(order.getOrDefault("delivery", ""))
                + "</p>" + (order.get("evaluation") == null ? "" : "<p class=\"evaluation\">" + escape(order.get("evaluation")) + "</p>")
                + link(req, "商品详情", req.path(), "native", "3", "goodsId", goods.get("id"))
                + (status.equals("unpaid") ? link(req, "去支付", req.path(), "native", "pay", "orderId", order.get("id"))
                        + "<form method=\"post\" action=\"" + escape(Pages.url(req, "/order/cancel.htm", "orderId", order.get("id")))
                        + "\"><button>取消订单</button></form>" : "")
                + (List.of("received", "finished").contains(status) ? link(req, "评价", req.path(), "native", "evaluation", "orderId", order.get("id")) : "")
                + link(req, "联系卖家", req.path(), "native", "tel", "tel", goods.get("tel")));
    }

    /** The cancel form's target: the user's unpaid order is cancelled, and the page has the app reload the order (native=cancel). */
    static String cancel(Request req) {
        Map<String, Object> order = Money.unpaid("orders", Accounts.user(req), param(req, "orderId", "订单不存在"));
        order.put("status", "cancelled");
        return page("订单详情", "<p>订单已取消</p>" + link(req, "返回订单", "/order/detail.htm", "native", "cancel", "orderId", order.get("id")));
    }

    /** 订单评价 of a received (or finished) order: a form; posted with its content, the order is finished and the page says so (native=success). */
    static String evaluation(Request req) {
        Map<String, Object> order = received(req, "当前订单状态无法评价");
        if (req.method().equals("POST")) {
            order.put("evaluation", param(req, "content", "请输入评价内容"));
            order.put("status", "finished");
            return page("订单评价", "<p>评价成功</p>" + link(req, "完成", req.path(), "native", "success"));
        }
        return page("订单评价", "<h1>" + escape(order.get("title")) + "</h1><form method=\"post\" action=\""
                + escape(Pages.url(req, req.path(), "orderId", order.get("id"))) + "\"><textarea name=\"content\"></textarea><button>提交</button></form>");
    }

    /** 申请发票: a form for the invoice's title; posted, the order keeps it and the page goes back (native=back). */
    static String invoice(Request req) {
        Map<String, Object> order = received(req, "当前订单状态无法开具发票");
        if (req.method().equals("POST")) {
            order.put("invoice", param(req, "invoiceTitle", "请输入发票抬头"));
            return page("申请发票", "<p>已提交</p>" + link(req, "返回", req.path(), "native", "back"));
        }
        return page("申请发票", "<form method=\"post\" action=\"" + escape(Pages.url(req, req.path(), "orderId", order.get("id")))
                + "\"><input name=\"invoiceTitle\"><button>提交</button></form>");
    }

    // ---------------------------------------------------------------- helpers

    /** The user's order of the request's orderId that is received or finished, or Fail 40014 with message. */
    static Map<String, Object> received(Request req, String message) {
        Map<String, Object> order = Money.mine("orders", Accounts.user(req), param(req, "orderId", "订单不存在"));
        if (!List.of("received", "finished").contains(order.get("status"))) {
            throw new Fail("40014", message);
        }
        return order;
    }

    /** The order of the request's orderId that the user is confirming, or the user's unpaid order. */
    static Map<String, Object> payable(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String id = param(req, "orderId", "订单不存在");
        Map<String, Object> order = confirming.get(Accounts.id(user));
        return order != null && String.valueOf(order.get("id")).equals(id) ? order : Money.unpaid("orders", user, id);
    }

    /** The price that the user pays: the member price for a member, where the goods has one. */
    static Object price(Map<String, Object> goods, Map<String, Object> user) {
        Object memberPrice = goods.get("memberPrice");
        boolean member = !"free".equals(user.get("role"));
        return member && memberPrice != null && !List.of("", "0").contains(memberPrice) ? memberPrice : goods.get("price");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messagesOf(Map<String, Object> goods) {
        return (List<Map<String, Object>>) goods.getOrDefault("messages", List.of());
    }

    /** The user's address of that id, or null. */
    static Map<String, Object> address(Map<String, Object> user, String id) {
        for (Map<String, Object> address : My.addresses(user)) {
            if (String.valueOf(address.get("id")).equals(id)) {
                return address;
            }
        }
        return null;
    }
}
