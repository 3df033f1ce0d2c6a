/*
 * Part of the stand-in server (StubServer): the user's 包子 balance (/my/fund.htm), paying 包子 for
 * content (/browse/pay.htm) and what a user has paid for, and the 小笼包 a first share earns. Paid content is an item of a data.json list with a "price" in 包子: type
 * article → "articles", audioAlbum → "audioAlbums", tool → "tools", video → "videos" or "lives"
 * (ids are unique across the lists).
 */
package stubserver;

import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Content {

    static final Map<String, List<String>> LISTS = Map.of(
            "article", List.of("articles"),
            "audioAlbum", List.of("audioAlbums"),
            "tool", List.of("tools"),
            "video", List.of("videos", "lives"));

    static void register() {
        ROUTES.put("/browse/pay.htm", Content::pay);
        ROUTES.put("/my/fund.htm", req -> ok(Map.of("baoziBalance", Accounts.baozi(Accounts.user(req)))));
    }

    /** Takes the item's price from the user's 包子 (40011 when too few; 40013 for a role it is not for) and keeps it as paid for that user. */
    static Map<String, Object> pay(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String type = param(req, "type", "类型错误");
        String id = param(req, "id", "内容不存在");
        Map<String, Object> item = item(type, id);
        allow(user, item);
        synchronized (user) {
            if (!"y".equals(isPay(user, type, item))) {
                Accounts.spend(user, price(item));
                Accounts.marks(user, "paid:" + type).add(id);
            }
        }
        return ok(null);
    }

    /** The first share of an item of that kind by the user gives reward 小笼包 (the answer's data); later ones give none. */
    static Map<String, Object> shareReward(Map<String, Object> user, String kind, String id, long reward) {
        if (!Accounts.marks(user, "shared:" + kind).add(id) || reward == 0) {
            return ok(null);
        }
        Accounts.earn(user, reward);
        return ok(String.valueOf(reward));
    }

    /** "y" when the user has paid for the item of that type or it costs nothing, else "n": the isPay of lists and details. */
    static String isPay(Map<String, Object> user, String type, Map<String, Object> item) {
        return price(item) == 0 || Accounts.marked(user, "paid:" + type, String.valueOf(item.get("id"))) ? "y" : "n";
    }

    /** Fail 40013 unless the user's role is one of the item's accessRole (Videos.allowed). */
    static void allow(Map<String, Object> user, Map<String, Object> item) {
        if (!Videos.allowed(user, item)) {
            throw new Fail("40013", "您的会员身份无权查看此内容");
        }
    }

    /** The item, for a user of its roles (else Fail 40013) who has paid for it or when it is free (else Fail 40012 with unpaid). */
    static Map<String, Object> open(Map<String, Object> user, String type, Map<String, Object> item, String unpaid) {
        allow(user, item);
        if (!"y".equals(isPay(user, type, item))) {
            throw new Fail("40012", unpaid);
        }
        return item;
    }

    static long price(Map<String, Object> item) {
        Object price = item.get("price");
        return price == null || String.valueOf(price).isEmpty() ? 0 : Long.parseLong(String.valueOf(price));
    }

    static Map<String, Object> item(String type, String id) {
        List<String> lists = LISTS.get(type);
        if (lists == null) {
            throw new Fail("40001", "类型错误");
        }
        for (String list : lists) {
            for (Map<String, Object> item : StubServer.list(list)) {
                if (String.valueOf(item.get("id")).equals(id)) {
                    return item;
                }
            }
        }
        throw new Fail("40004", "内容不存在");
    }
}
