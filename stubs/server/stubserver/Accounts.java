/*
 * Part of the stand-in server (StubServer): the backend's accounts. Users (the seeded ones of
 * data.json "users", one per role, and those registered while it runs), SMS check codes (made
 * here and written to the log instead of being sent), a token per login, the profile completed
 * after sign-up, and what the other parts keep per user: marks such as favourites, likes and paid
 * items, and the 包子 balance.
 */
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Accounts {

    /** retCode of a request whose accessToken the server doesn't know. */
    static final String EXPIRED = "10002";
    /** retCode when the user has too few 包子. */
    static final String TOO_FEW_BAOZI = "40011";

    /** Users by id (synchronized maps): the fields that User parses, plus mobileNo, password, deviceId and baozi. */
    static final Map<Long, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** The user id of each token that a login or register handed out and no logout killed. */
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The last check code sent, by mobile number and type ("13800000000 signup"). */
    static final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    /** What each user marked, by user id, then kind ("favorite:video", "paid:article"...), then item id. */
    static final Map<Long, Map<String, Set<String>>> marks = new ConcurrentHashMap<>();
    static final AtomicLong nextId = new AtomicLong();
    /**
     * The counts that /user/my.htm shows for a user (messageNum, taskNum, orderNum, bookingNum),
     * each put here by the part that holds those things; a count nobody put is 0.
     */
    static final Map<String, Function<Map<String, Object>, Integer>> COUNTS = new ConcurrentHashMap<>();

    /** Fields of a user that no answer shows. */
    private static final Set<String> PRIVATE = Set.of("password", "deviceId");

    static void register() {
        for (Map<String, Object> seeded : StubServer.list("users")) {
            Map<String, Object> user = Collections.synchronizedMap(new LinkedHashMap<>(seeded));
            users.put(((Number) user.get("id")).longValue(), user);
            nextId.accumulateAndGet(((Number) user.get("id")).longValue(), Math::max);
        }
        ROUTES.put("/checkcode/send.htm", Accounts::sendCode);
        ROUTES.put("/account/login.htm", Accounts::login);
        ROUTES.put("/account/register.htm", Accounts::signUp);
        ROUTES.put("/account/logout.htm", Accounts::logout);
        ROUTES.put("/account/find_pwd.htm", Accounts::findPassword);
        ROUTES.put("/user/register_update.htm", Accounts::registerUpdate);
    }

    // ---------------------------------------------------------------- endpoints

    /** Makes a 6-digit code for the mobile number and type (signup, fetchPwd) and logs it as the SMS. */
    static Map<String, Object> sendCode(Request req) {
        String mobile = param(req, "mobileNo", "请输入手机号码");
        String type = param(req, "type", "验证码类型错误");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("40001", "请输入正确的手机号码");
        }
        boolean registered = byMobile(mobile) != null;
        if ("signup".equals(type) && registered) {
            throw new Fail("40002", "该手机号已注册");
        }
        if ("fetchPwd".equals(type) && !registered) {
            throw new Fail("40003", "该手机号未注册");
        }
        String code = String.format("%06d", StubServer.RANDOM.nextInt(1_000_000));
        checkCodes.put(mobile + " " + type, code);
        StubServer.log("SMS to " + mobile + " (" + type + "): " + code);
        return ok(null);
    }

    static Map<String, Object> login(Request req) {
        String mobile = param(req, "mobileNo", "请输入手机号码");
        String password = param(req, "password", "请输入密码");
        Map<String, Object> user = byMobile(mobile);
        if (user == null || !password.equals(user.get("password"))) {
            throw new Fail("40005", "手机号或密码错误");
        }
        keepDevice(user, req);
        return ok(withToken(user, newToken(user)));
    }

    /**
     * A new user, logged in. The user is free (路人甲) until a member order is paid (Money); the type
     * chosen at sign-up (free, ordinary, student) is kept as signUpType for the member order.
     */
    static Map<String, Object> signUp(Request req) {
        String mobile = param(req, "mobileNo", "请输入手机号码");
        String password = param(req, "password", "请输入密码");
        String type = param(req, "type", "请选择会员类型");
        if (!List.of("free", "ordinary", "student").contains(type)) {
            throw new Fail("40001", "会员类型错误");
        }
        useCode(mobile, "signup", req.params().get("checkCode"));
        Map<String, Object> user;
        synchronized (users) {
            if (byMobile(mobile) != null) {
                throw new Fail("40002", "该手机号已注册");
            }
            long id = nextId.incrementAndGet();
            user = Collections.synchronizedMap(new LinkedHashMap<>());
            user.put("id", id);
            user.put("mobileNo", mobile);
            user.put("password", password);
            user.put("role", "free");
            user.put("signUpType", type);
            user.put("nickname", "用户" + mobile.substring(mobile.length() - 4));
            user.put("isPerfectInfo", "n");
            user.put("isTeam", "n");
            user.put("baozi", 0L);
            user.put("shareInvitedUrl", "https://h5.example/invite.htm?inviter=" + id);
            for (String field : List.of("school", "major", "className")) {
                String value = req.params().get(field);
                if (value != null && !value.isEmpty()) {
                    user.put(field, value);
                }
            }
            users.put(id, user);
        }
        keepDevice(user, req);
        return ok(withToken(user, newToken(user)));
    }

    static Map<String, Object> logout(Request req) {
        user(req);
        tokens.remove(req.params().get("accessToken"));
        return ok(null);
    }

    static Map<String, Object> findPassword(Request req) {
        String mobile = param(req, "mobileNo", "请输入手机号码");
        String password = param(req, "password", "请输入密码");
        Map<String, Object> user = byMobile(mobile);
        if (user == null) {
            throw new Fail("40003", "该手机号未注册");
        }
        useCode(mobile, "fetchPwd", req.params().get("checkCode"));
        user.put("password", password);
        return ok(null);
    }

    /** The profile filled in after sign-up: sex, avatarUrl, nickname, introduction. */
    static Map<String, Object> registerUpdate(Request req) {
        Map<String, Object> user = user(req);
        String nickname = param(req, "nickname", "请输入昵称");
        String avatarUrl = param(req, "avatarUrl", "请选择头像");
        user.put("nickname", nickname);
        user.put("avatarUrl", StubServer.ossUrl(avatarUrl));
        user.put("sex", req.params().getOrDefault("sex", "male"));
        user.put("introduction", req.params().getOrDefault("introduction", ""));
        user.put("isPerfectInfo", "y");
        return ok(view(user));
    }

    // ---------------------------------------------------------------- for the other parts

    /** The user of the request's accessToken, or Fail 10002 when it has none or an unknown one. */
    static Map<String, Object> user(Request req) {
        Map<String, Object> user = userOf(req.params().get("accessToken"));
        if (user == null) {
            throw new Fail(EXPIRED, "账户已过期，请重新登录");
        }
        return user;
    }

    static Map<String, Object> userOf(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static long id(Map<String, Object> user) {
        return ((Number) user.get("id")).longValue();
    }

    /** The nickname of the user of that id; "" for an unknown user. */
    static String nickname(Object userId) {
        String id = String.valueOf(userId);
        Map<String, Object> user = id.matches("\\d+") ? users.get(Long.valueOf(id)) : null;
        return user == null ? "" : String.valueOf(user.get("nickname"));
    }

    /** The user as the app's User parses it, without password and device. */
    static Map<String, Object> view(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>();
        synchronized (user) {
            user.forEach((key, value) -> {
                if (!PRIVATE.contains(key)) {
                    view.put(key, value);
                }
            });
        }
        return view;
    }

    /** The item ids of one kind that the user marked, oldest first (a live view). */
    static Set<String> marks(Map<String, Object> user, String kind) {
        return marks.computeIfAbsent(id(user), id -> new ConcurrentHashMap<>())
                .computeIfAbsent(kind, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    static boolean marked(Map<String, Object> user, String kind, String itemId) {
        return marks(user, kind).contains(itemId);
    }

    /** Marks the item, or unmarks it when it was marked; returns whether it is marked now. */
    static boolean toggle(Map<String, Object> user, String kind, String itemId) {
        Set<String> set = marks(user, kind);
        synchronized (set) {
            if (set.remove(itemId)) {
                return false;
            }
            set.add(itemId);
            return true;
        }
    }

    static long baozi(Map<String, Object> user) {
        return ((Number) user.getOrDefault("baozi", 0L)).longValue();
    }

    /** Takes amount 包子 from the user, or Fail 40011 when the user has fewer. */
    static void spend(Map<String, Object> user, long amount) {
        synchronized (user) {
            if (baozi(user) < amount) {
                throw new Fail(TOO_FEW_BAOZI, "包子不足，请充值");
            }
            user.put("baozi", baozi(user) - amount);
        }
    }

    static void earn(Map<String, Object> user, long amount) {
        synchronized (user) {
            user.put("baozi", baozi(user) + amount);
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> user : users.values()) {
            if (mobile.equals(user.get("mobileNo"))) {
                return user;
            }
        }
        return null;
    }

    /** The code sent to the mobile number for type is used up, or Fail when it is another one. */
    private static void useCode(String mobile, String type, String code) {
        if (code == null || !code.equals(checkCodes.get(mobile + " " + type))) {
            throw new Fail("40006", "验证码错误");
        }
        checkCodes.remove(mobile + " " + type);
    }

    private static void keepDevice(Map<String, Object> user, Request req) {
        String deviceId = req.params().get("deviceId");
        if (deviceId != null && !deviceId.isEmpty()) {
            user.put("deviceId", deviceId);
            StubServer.log("device of " + user.get("mobileNo") + ": " + deviceId);
        }
    }

    private static String newToken(Map<String, Object> user) {
        String token = StubServer.randomText(32);
        tokens.put(token, id(user));
        return token;
    }

    private static Map<String, Object> withToken(Map<String, Object> user, String token) {
        Map<String, Object> view = view(user);
        view.put("accessToken", token);
        return view;
    }
}
