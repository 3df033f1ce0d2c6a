/*
 * Part of the stand-in server (StubServer): the backend of the "My" tab. The dashboard
 * (/user/my.htm: the profile and the counts that the other parts put in Accounts.COUNTS), the
 * profile and its updates (/user/user_home.htm, /user/update_*.htm), a user's home page with the
 * bounties they published and answered (/user/homepage.htm, from "tasks" and "taskOperates"), the
 * user's own discount code (/my/discount_code.htm), the shipping addresses (data.json "addresses",
 * ids 1300–1349, and those that users add while it runs: the pages /user/delivery_list.htm and
 * /user/delivery_detail.htm, saved through /user/add_delivery.htm) and the Q&A page (/other/qa.htm,
 * data.json "faqs").
 * The seeded members' membership end (vipTime) comes from data.json "memberTerms".
 */
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import static stubserver.Pages.escape;
import static stubserver.Pages.link;
import static stubserver.Pages.page;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class My {

    /** The counts of /user/my.htm, each from Accounts.COUNTS (0 when no part puts it). */
    static final List<String> COUNTS = List.of("messageNum", "taskNum", "orderNum", "bookingNum");
    /** The fields of /user/update_message.htm (SupplementDataActivity). */
    static final List<String> MESSAGE_FIELDS = List.of("birth", "workAddress", "marriage", "job", "annualIncome",
            "homeAddress", "major", "className", "school");
    /** The fields of an address and the message when one is missing. */
    static final Map<String, String> ADDRESS_FIELDS = new LinkedHashMap<>();
    /** What a user's discount code takes off a membership, in 元. */
    static final long DISCOUNT_FEE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"));

    static final AtomicLong nextAddressId = new AtomicLong();

    static void register() {
        ADDRESS_FIELDS.put("name", "请输入收货人");
        ADDRESS_FIELDS.put("mobileNo", "请输入手机号码");
        ADDRESS_FIELDS.put("province", "请选择省份");
        ADDRESS_FIELDS.put("city", "请选择城市");
        ADDRESS_FIELDS.put("county", "请选择区县");
        ADDRESS_FIELDS.put("address", "请输入详细地址");
        for (Map<String, Object> term : StubServer.list("memberTerms")) {
            Map<String, Object> user = Accounts.users.get(((Number) term.get("userId")).longValue());
            if (user != null) {
                user.putIfAbsent("vipTime", term.get("vipTime"));
            }
        }
        for (Map<String, Object> address : StubServer.list("addresses")) {
            nextAddressId.accumulateAndGet(((Number) address.get("id")).longValue(), Math::max);
        }
        ROUTES.put("/user/my.htm", My::my);
        ROUTES.put("/user/user_home.htm", My::userHome);
        ROUTES.put("/user/update_avatarUrl.htm", My::updateAvatar);
        ROUTES.put("/user/update_sex.htm", My::updateSex);
        ROUTES.put("/user/update_nickname.htm", req -> update(req, "nickname", "昵称不能为空"));
        ROUTES.put("/user/update_introduction.htm", req -> update(req, "introduction", "简介不能为空"));
        ROUTES.put("/user/update_message.htm", My::updateMessage);
        ROUTES.put("/user/homepage.htm", My::homepage);
        ROUTES.put("/my/discount_code.htm", My::discountCode);
        ROUTES.put("/user/add_delivery.htm", My::saveAddress);
        Pages.PAGES.put("/user/delivery_list.htm", My::addressList);
        Pages.PAGES.put("/user/delivery_detail.htm", My::addressDetail);
        Pages.PAGES.put("/other/qa.htm", My::qa);
    }

    // ---------------------------------------------------------------- profile

    /** The user with the counts of what the other parts hold for them. */
    static Map<String, Object> my(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> view = Accounts.view(user);
        for (String name : COUNTS) {
            Function<Map<String, Object>, Integer> count = Accounts.COUNTS.get(name);
            view.put(name, count == null ? 0 : count.apply(user));
        }
        return ok(view);
    }

    /** The whole profile with the request's token: the screens cache it as the logged-in user. */
    static Map<String, Object> userHome(Request req) {
        Map<String, Object> view = Accounts.view(Accounts.user(req));
        view.put("accessToken", req.params().get("accessToken"));
        return ok(view);
    }

    static Map<String, Object> update(Request req, String field, String message) {
        Map<String, Object> user = Accounts.user(req);
        user.put(field, param(req, field, message));
        return ok(Accounts.view(user));
    }

    /** The avatar that the app uploaded to OSS: its key (or URL) becomes the user's avatarUrl. */
    static Map<String, Object> updateAvatar(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String key = param(req, "avatarUrl", "请选择头像");
        if (!key.contains("://") && !StubServer.ossObjects.containsKey(key)) {
            throw new Fail("40004", "头像未上传");
        }
        user.put("avatarUrl", StubServer.ossUrl(key));
        return ok(Accounts.view(user));
    }

    static Map<String, Object> updateSex(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String sex = param(req, "sex", "请选择性别");
        if (!sex.equals("male") && !sex.equals("female")) {
            throw new Fail("40001", "请选择性别");
        }
        user.put("sex", sex);
        return ok(Accounts.view(user));
    }

    /** The supplement data: every field sent is kept as sent (the screen sends the other role's empty). */
    static Map<String, Object> updateMessage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        for (String field : MESSAGE_FIELDS) {
            String value = req.params().get(field);
            if (value != null) {
                user.put(field, value.trim());
            }
        }
        return ok(Accounts.view(user));
    }

    /** A user's home page: the profile, the bounties they published ("tasks") and their answers ("taskOperates"), newest first. */
    static Map<String, Object> homepage(Request req) {
        Accounts.user(req);
        String personId = param(req, "personId", "用户不存在");
        Map<String, Object> person = personId.matches("\\d+") ? Accounts.users.get(Long.parseLong(personId)) : null;
        if (person == null) {
            throw new Fail("40004", "用户不存在");
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : List.of("id", "nickname", "avatarUrl", "sex", "role", "introduction")) {
            view.put(field, person.get(field));
        }
        List<Map<String, Object>> dynamics = new ArrayList<>();
        for (String name : List.of("tasks", "taskOperates")) {
            List<Map<String, Object>> all = StubServer.list(name);
            synchronized (all) {
                for (Map<String, Object> item : all) {
                    if (personId.equals(String.valueOf(item.get("userId")))) {
                        Map<String, Object> dynamic = new LinkedHashMap<>();
                        if (item.containsKey("taskId")) {
                            dynamic.put("source", "operateTask");
                            dynamic.put("title", StubServer.byId("tasks", String.valueOf(item.get("taskId"))).get("content"));
                            dynamic.put("content", item.get("content"));
                        } else {
                            dynamic.put("source", "publishTask");
                            dynamic.put("title", item.get("content"));
                            dynamic.put("content", item.get("fee") == null ? "" : "悬赏" + item.get("fee") + "个包子");
                        }
                        dynamic.put("createTime", item.get("createTime"));
                        dynamics.add(dynamic);
                    }
                }
            }
        }
        dynamics.sort(Comparator.comparing((Map<String, Object> dynamic) -> String.valueOf(dynamic.get("createTime"))).reversed());
        for (Map<String, Object> dynamic : dynamics) {
            Object time = dynamic.get("createTime");
            dynamic.put("createTime", time instanceof Number ? TIME.format(Instant.ofEpochMilli(((Number) time).longValue())) : time);
        }
        view.put("dynamicList", dynamics);
        return ok(view);
    }

    // ---------------------------------------------------------------- discount code

    /**
     * The user's code of data.json "discountCodes" (its price is what an ordinary membership costs
     * with it), made when first asked for: the ordinary price less DISCOUNT_FEE.
     */
    static Map<String, Object> discountCode(Request req) {
        long id = Accounts.id(Accounts.user(req));
        List<Map<String, Object>> codes = StubServer.list("discountCodes");
        Map<String, Object> mine = null;
        synchronized (codes) {
            for (Map<String, Object> code : codes) {
                if (String.valueOf(id).equals(String.valueOf(code.get("userId")))) {
                    mine = code;
                }
            }
            if (mine == null) {
                mine = new LinkedHashMap<>();
                mine.put("id", 1300000 + id);
                mine.put("code", "AL" + StubServer.randomText(9).toUpperCase());
                mine.put("userId", id);
                mine.put("price", String.valueOf(ordinaryPrice() - DISCOUNT_FEE));
                codes.add(mine);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("discountCode", mine.get("code"));
        data.put("discountFee", String.valueOf(ordinaryPrice() - Long.parseLong(String.valueOf(mine.get("price")))));
        return ok(data);
    }

    static long ordinaryPrice() {
        for (Map<String, Object> type : StubServer.list("memberTypes")) {
            if ("ordinary".equals(type.get("type"))) {
                return Long.parseLong(String.valueOf(type.get("price")));
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- addresses

    /** The user's shipping addresses, oldest first (copies of data.json "addresses" and those added). */
    static List<Map<String, Object>> addresses(Map<String, Object> user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> all = StubServer.list("addresses");
        synchronized (all) {
            for (Map<String, Object> address : all) {
                if (((Number) address.get("userId")).longValue() == Accounts.id(user)) {
                    mine.add(new LinkedHashMap<>(address));
                }
            }
        }
        return mine;
    }

    /** The user's address of that id, or Fail 40004. */
    static Map<String, Object> address(Map<String, Object> user, String id) {
        for (Map<String, Object> address : addresses(user)) {
            if (String.valueOf(address.get("id")).equals(id)) {
                return address;
            }
        }
        throw new Fail("40004", "地址不存在");
    }

    /** Adds an address, or changes the user's address whose id is sent. */
    static Map<String, Object> saveAddress(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> fields = new LinkedHashMap<>();
        ADDRESS_FIELDS.forEach((field, message) -> fields.put(field, param(req, field, message)));
        if (!String.valueOf(fields.get("mobileNo")).matches("1\\d{10}")) {
            throw new Fail("40001", "请输入正确的手机号码");
        }
        String id = req.params().get("id");
        List<Map<String, Object>> all = StubServer.list("addresses");
        synchronized (all) {
            if (id != null && !id.isEmpty()) {
                address(user, id);
                for (Map<String, Object> address : all) {
                    if (String.valueOf(address.get("id")).equals(id)) {
                        address.putAll(fields);
                        return ok(new LinkedHashMap<>(address));
                    }
                }
            }
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("id", nextAddressId.incrementAndGet());
            address.put("userId", Accounts.id(user));
            address.putAll(fields);
            all.add(address);
            return ok(new LinkedHashMap<>(address));
        }
    }

    /** 收货地址: the user's addresses, each with its edit link (native=2), and the add link (native=1). */
    static String addressList(Request req) {
        StringBuilder body = new StringBuilder();
        List<Map<String, Object>> addresses = addresses(Accounts.user(req));
        if (addresses.isEmpty()) {
            body.append("<p>还没有收货地址</p>");
        }
        for (Map<String, Object> address : addresses) {
            body.append("<div class=\"address\"><p>").append(escape(address.get("name"))).append(' ')
                    .append(escape(address.get("mobileNo"))).append("</p><p>").append(escape(address.get("province")))
                    .append(escape(address.get("city"))).append(escape(address.get("county"))).append(' ')
                    .append(escape(address.get("address"))).append("</p>")
                    .append(link(req, "编辑", "/user/delivery_list.htm", "native", "2", "id", address.get("id")))
                    .append("</div>");
        }
        body.append(link(req, "新增收货地址", "/user/delivery_list.htm", "native", "1"));
        return page("收货地址", body.toString());
    }

    /**
     * 新增收货地址 (or the user's address of the id sent): a form that saves through
     * /user/add_delivery.htm, then the native=1 link that closes the page and reloads the list.
     */
    static String addressDetail(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String id = req.params().get("id");
        Map<String, Object> address = id == null || id.isEmpty() ? Map.of() : address(user, id);
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"")
                .append(escape(Pages.url(req, "/user/add_delivery.htm"))).append("\">");
        if (!address.isEmpty()) {
            form.append("<input type=\"hidden\" name=\"id\" value=\"").append(escape(address.get("id"))).append("\">");
        }
        ADDRESS_FIELDS.forEach((field, message) -> form.append("<input name=\"").append(field).append("\" placeholder=\"")
                .append(escape(message)).append("\" value=\"").append(escape(address.getOrDefault(field, ""))).append("\">"));
        form.append("<button type=\"submit\">保存</button></form>")
                .append(link(req, "完成", "/user/delivery_detail.htm", "native", "1"));
        return page(address.isEmpty() ? "新增收货地址" : "编辑收货地址", form.toString());
    }

    // ---------------------------------------------------------------- Q&A

    static String qa(Request req) {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> faq : StubServer.list("faqs")) {
            body.append("<div class=\"qa\"><h3>").append(escape(faq.get("question"))).append("</h3><p>")
                    .append(escape(faq.get("answer"))).append("</p></div>");
        }
        return page("Q&A", body.toString());
    }
}
