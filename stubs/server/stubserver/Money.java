/*
 * Part of the stand-in server (StubServer): the user's wealth and membership. The wealth page (财富:
 * the 包子 balance and the recharge records), the 包子 rules, recharging 包子 (a recharge record
 * for each visit of the recharge page, with the amounts of data.json "rechargeOptions"), buying a
 * membership (the types and prices of data.json "memberTypes"; a discount code of "discountCodes"
 * gives its own price for the ordinary membership; a member order for each payment page), and the
 * payment parameters that the app hands to WeChat or Alipay. A paid member order gives its user
 * the membership when the payment service notifies this server (/buy_member/notify.htm); no payment
 * service runs here, so only the tests notify it: records and orders stay unpaid, and the balance
 * and the role don't change.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Pages.PAGES;
import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.Pages.page;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Money {

    /** Ids of what users make while the server runs (records, orders, feedback), above every id of data.json. */
    static final AtomicLong NEXT_ID = new AtomicLong(135000);
    /** The discount code that each user (by id) used last and no member order has taken yet. */
    static final Map<Long, Map<String, Object>> usedCodes = new ConcurrentHashMap<>();

    static void register() {
        for (String list : List.of("rechargeRecords", "memberOrders")) {
            StubServer.data.putIfAbsent(list, new ArrayList<>());
        }
        PAGES.put("/my/wealth.htm", Money::wealth);
        PAGES.put("/other/baozi_rule.htm", Money::baoziRule);
        PAGES.put("/recharge/create_record.htm", Money::rechargeRecord);
        ROUTES.put("/recharge/pay.htm", Money::rechargePay);
        PAGES.put("/my/buy_member.htm", Money::buyMember);
        PAGES.put("/buy_member/ordinary.htm", Money::buyMember);
        PAGES.put("/buy_member/pontil.htm", Money::buyMember);
        ROUTES.put("/buy_member/use_discount_code.htm", Money::useDiscountCode);
        PAGES.put("/buy_member/create_record.htm", Money::memberOrder);
        ROUTES.put("/buy_member/pay.htm", Money::memberPay);
        ROUTES.put("/buy_member/notify.htm", Money::memberPaid);
    }

    /** 财富: the balance, links to the discount code (native=1), the rules and recharging (2), the recharges sent to pay. */
    static String wealth(Request req) {
        Map<String, Object> user = Accounts.user(req);
        StringBuilder body = new StringBuilder("<p class=\"balance\">").append(Accounts.baozi(user)).append(" 个包子</p>")
                .append(link(req, "我的优惠码", req.path(), "native", "1"))
                .append(link(req, "包子规则", req.path(), "native", "baoziRule"))
                .append(link(req, "充值", req.path(), "native", "2")).append("<h2>充值记录</h2><ul>");
        for (Map<String, Object> record : mine("rechargeRecords", user)) {
            if (record.get("payType") != null) {
                body.append("<li>").append(escape(record.get("cash"))).append("元 ").append(record.get("baozi"))
                        .append(" 个包子 ").append("paid".equals(record.get("status")) ? "已支付" : "未支付").append("</li>");
            }
        }
        return page("财富", body.append("</ul>").toString());
    }

    static String baoziRule(Request req) {
        StringBuilder body = new StringBuilder("<p>包子可打赏、偷看答案、购买付费内容。</p><ul>");
        for (Map<String, Object> option : StubServer.list("rechargeOptions")) {
            body.append("<li>充值 ").append(escape(option.get("cash"))).append(" 元得 ").append(option.get("baozi")).append(" 个包子</li>");
        }
        return page("包子规则", body.append("</ul>").toString());
    }

    /** 充值: a new recharge record of the user, and a link per amount and payment (native=1). */
    static String rechargeRecord(Request req) {
        Map<String, Object> record = add("rechargeRecords", Accounts.user(req), "status", "unpaid");
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> option : StubServer.list("rechargeOptions")) {
            body.append("<div class=\"option\">").append(escape(option.get("cash"))).append("元 = ").append(option.get("baozi")).append(" 个包子");
            for (String payment : List.of("wechat", "alipay")) {
                body.append(link(req, payment.equals("wechat") ? "微信支付" : "支付宝", req.path(), "native", "1",
                        "payment", payment, "orderId", record.get("id"), "cash", option.get("cash")));
            }
            body.append("</div>");
        }
        return page("充值", body.toString());
    }

    /** The payment of a recharge record of the user: its amount (fee, one of the options) and payType. */
    static Map<String, Object> rechargePay(Request req) {
        Map<String, Object> record = unpaid("rechargeRecords", Accounts.user(req), param(req, "orderId", "订单不存在"));
        String fee = param(req, "fee", "请选择充值金额");
        for (Map<String, Object> option : StubServer.list("rechargeOptions")) {
            if (fee.equals(option.get("cash"))) {
                Object payment = payment(req, record.get("id"), fee, option.get("baozi") + "个包子");
                record.put("cash", fee);
                record.put("baozi", option.get("baozi"));
                record.put("payType", req.params().get("payType"));
                return ok(payment);
            }
        }
        throw new Fail("40001", "充值金额错误");
    }

    /**
     * 购买会员 (and /buy_member/ordinary.htm, pontil.htm: one type): the ordinary and pontil
     * memberships to buy (native=1&type=..., the ordinary one through a discount code), or for a
     * pontil member the link that says none is needed; back and log in again.
     */
    static String buyMember(Request req) {
        Map<String, Object> user = Accounts.user(req);
        StringBuilder body = new StringBuilder();
        if ("pontil".equals(user.get("role"))) {
            body.append(link(req, "续费掌柜会员", req.path(), "native", "1", "member", "pontil", "time", user.getOrDefault("vipTime", "")));
        } else {
            for (Map<String, Object> type : StubServer.list("memberTypes")) {
                Object name = type.get("type");
                if (List.of("ordinary", "pontil").contains(name) && req.path().matches("/(my/buy_member|buy_member/" + name + ")\\.htm")) {
                    body.append("<div class=\"member\"><h2>").append(escape(type.get("name"))).append("</h2><p>").append(escape(type.get("price")))
                            .append("元/年</p><p>").append(escape(type.get("description"))).append("</p>")
                            .append(name.equals("ordinary") ? link(req, "购买", req.path(), "native", "1", "type", name, "discountCode", "y")
                                    : link(req, "购买", req.path(), "native", "1", "type", name))
                            .append("</div>");
                }
            }
        }
        body.append(link(req, "返回", req.path(), "native", "back")).append(link(req, "切换账号", req.path(), "native", "login"));
        return page("购买会员", body.toString());
    }

    /** Keeps the code (of data.json "discountCodes") for the user's next ordinary member order; 40015 for an unknown one. */
    static Map<String, Object> useDiscountCode(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String code = param(req, "discountCode", "请输入优惠码");
        for (Map<String, Object> discount : StubServer.list("discountCodes")) {
            if (code.equals(discount.get("code"))) {
                usedCodes.put(Accounts.id(user), discount);
                return ok(Map.of("discountCode", code, "price", discount.get("price")));
            }
        }
        throw new Fail("40015", "优惠码无效");
    }

    /**
     * 支付订单 of a membership: a new member order of memberType at its price (the used code's for
     * ordinary), links per payType and one to skip buying (native=ignore). The ordinary membership
     * of a user who signed up as a student is the student one, shown with the school.
     */
    static String memberOrder(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String memberType = param(req, "memberType", "请选择会员类型");
        boolean student = "ordinary".equals(memberType) && "student".equals(user.get("signUpType"));
        memberType = student ? "student" : memberType;
        Map<String, Object> type = null;
        for (Map<String, Object> t : StubServer.list("memberTypes")) {
            if (memberType.equals(t.get("type")) && !"free".equals(memberType)) {
                type = t;
            }
        }
        if (type == null) {
            throw new Fail("40001", "会员类型错误");
        }
        Map<String, Object> code = memberType.equals("ordinary") ? usedCodes.remove(Accounts.id(user)) : null;
        Object price = code == null ? type.get("price") : code.get("price");
        Map<String, Object> order = add("memberOrders", user, "memberType", memberType, "price", price,
                "discountCode", code == null ? "" : code.get("code"), "status", "unpaid");
        String body = "<p>" + escape(type.get("name")) + "：<span class=\"price\">" + escape(price) + "元</span>"
                + (code == null ? "" : "（优惠码 " + escape(code.get("code")) + "）") + "</p>"
                + (student ? "<p class=\"school\">" + escape(user.get("school") + " " + user.get("major") + " " + user.get("className")) + "</p>" : "")
                + link(req, "微信支付", req.path(), "payType", "wechat", "orderId", order.get("id"))
                + link(req, "支付宝", req.path(), "payType", "alipay", "orderId", order.get("id"))
                + link(req, "暂不购买", req.path(), "native", "ignore");
        return page("支付订单", body);
    }

    static Map<String, Object> memberPay(Request req) {
        Map<String, Object> order = unpaid("memberOrders", Accounts.user(req), param(req, "orderId", "订单不存在"));
        return ok(payment(req, order.get("id"), String.valueOf(order.get("price")), "会员"));
    }

    /**
     * What WeChat's or Alipay's server calls when a member order (out_trade_no) is paid: the order
     * is paid and its user becomes a member of its type.
     */
    static Map<String, Object> memberPaid(Request req) {
        String id = param(req, "out_trade_no", "订单不存在");
        List<Map<String, Object>> orders = StubServer.list("memberOrders");
        synchronized (orders) {
            for (Map<String, Object> order : orders) {
                if (id.equals(StubServer.id(order)) && "unpaid".equals(order.get("status"))) {
                    order.put("status", "paid");
                    Accounts.users.get(((Number) order.get("userId")).longValue()).put("role", order.get("memberType"));
                    return ok(null);
                }
            }
        }
        throw new Fail("40004", "订单不存在");
    }

    // ---------------------------------------------------------------- for the other parts

    /**
     * What the app hands to WeChat (the fields of PayData) or Alipay (the order string) to pay
     * amount yuan for order id, by the request's payType; 40001 for another payType.
     */
    static Object payment(Request req, Object id, String amount, String subject) {
        String payType = param(req, "payType", "请选择支付方式");
        if (payType.equals("wechat")) {
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("appid", "wx5a0c8d3e1f7b2c64");
            pay.put("partnerid", "1900000109");
            pay.put("prepayid", "wx" + StubServer.randomHex(15));
            pay.put("packageStr", "Sign=WXPay");
            pay.put("noncestr", StubServer.randomText(32));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("sign", StubServer.randomHex(16));
            return pay;
        }
        if (payType.equals("alipay")) {
            String content = "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + subject + "\"}";
            return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&version=1.0&biz_content="
                    + URLEncoder.encode(content, UTF_8) + "&sign=" + StubServer.randomHex(32);
        }
        throw new Fail("40001", "支付方式错误");
    }

    /** The items of a data list that belong to the user ("userId"), newest first. */
    static List<Map<String, Object>> mine(String name, Map<String, Object> user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> list = StubServer.list(name);
        synchronized (list) {
            for (Map<String, Object> item : list) {
                if (String.valueOf(Accounts.id(user)).equals(String.valueOf(item.get("userId")))) {
                    mine.add(0, item);
                }
            }
        }
        return mine;
    }

    /** The user's item of a data list by id, or Fail 40004. */
    static Map<String, Object> mine(String name, Map<String, Object> user, String id) {
        for (Map<String, Object> item : mine(name, user)) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        throw new Fail("40004", "订单不存在");
    }

    /** The user's item that is not paid yet, or Fail 40004 / 40012. */
    static Map<String, Object> unpaid(String name, Map<String, Object> user, String id) {
        Map<String, Object> item = mine(name, user, id);
        if (!"unpaid".equals(item.get("status"))) {
            throw new Fail("40012", "cancelled".equals(item.get("status")) ? "订单已取消" : "订单已支付");
        }
        return item;
    }

    /** A new item of the user with a new id and the given fields, appended to the data list. */
    static Map<String, Object> add(String name, Map<String, Object> user, Object... fields) {
        Map<String, Object> item = new ConcurrentHashMap<>();
        item.put("id", NEXT_ID.incrementAndGet());
        item.put("userId", Accounts.id(user));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            item.put((String) fields[i], fields[i + 1]);
        }
        List<Map<String, Object>> list = StubServer.list(name);
        synchronized (list) {
            list.add(item);
        }
        return item;
    }
}
