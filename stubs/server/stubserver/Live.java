/*
 * Part of the stand-in server (StubServer): live lessons. The lives of data.json "lives" (price and
 * accessRole, play URL, chat room, and "slides": the PPT pages and quiz questions in the order the
 * lecturer shows them), quiz answers, the Rong chat token, following a live, live notices with
 * their message board ("liveMessages"), on-site bookings counted against each live's seats and
 * waiting list ("liveBookings"), 包子 rewards for a video or a live ("rewards"; their pages are
 * Videos'). And the live long-poll host on port 9001: sub_live_barrage hands each viewer the bullet
 * comments of the live that came after it started watching (pub_live_barrage, entering, rewards),
 * waiting for news; sub_live hands each viewer the live's slides after the first, one a poll, in
 * order. A poll with no news waits WAIT_MILLIS, longer than the app's 30 s read timeout.
 */
package stubserver;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.id;
import static stubserver.StubServer.param;

final class Live {

    static final long WAIT_MILLIS = 60_000;
    static final String SUBSCRIBE = "subscribe:live", LIKE = "like:liveMessage";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The bullet comments ({"type","value"}) of each live, in the order published. */
    static final Map<String, List<Map<String, Object>>> barrages = new ConcurrentHashMap<>();
    /** The index in its list that each viewer ("path token live") gets next. */
    static final Map<String, Integer> cursors = new ConcurrentHashMap<>();
    static final Map<Long, String> rongTokens = new ConcurrentHashMap<>();
    /** The option each user answered, by question id, then user id. */
    static final Map<String, Map<Long, Integer>> answers = new ConcurrentHashMap<>();
    /** Ids of the messages, bookings and rewards made while the server runs. */
    static final AtomicLong nextId = new AtomicLong(1_500_000);

    static void register() {
        ROUTES.put("/video_live/detail.htm", Live::detail);
        ROUTES.put("/video_live/answer.htm", Live::answer);
        ROUTES.put("/video_live/get_rong_token.htm", req -> {
            Map<String, Object> user = Accounts.user(req);
            live(req, "videoId");
            return ok(rongToken(user));
        });
        ROUTES.put("/video_live/subscribe.htm", req -> ok(Accounts.toggle(Accounts.user(req), SUBSCRIBE, id(live(req, "videoId"))) ? "y" : "n"));
        ROUTES.put("/video_live/notice.htm", Live::notice);
        ROUTES.put("/video_live/notice_detail.htm", Live::noticeDetail);
        ROUTES.put("/live_message/list.htm", req -> StubServer.paged(messages(Accounts.user(req), id(live(req, "videoId"))), req));
        ROUTES.put("/live_message/add.htm", Live::addMessage);
        ROUTES.put("/live_message/delete.htm", Live::deleteMessage);
        ROUTES.put("/live_message/like.htm", Live::likeMessage);
        ROUTES.put("/live_booking/submit.htm", Live::book);
        ROUTES.put("/live_booking/leave.htm", Live::leave);
        ROUTES.put("/live_booking/my.htm", Live::myBookings);
        ROUTES.put("/reward/video_live.htm", Live::reward);
        Accounts.COUNTS.put("bookingNum", user -> {
            int n = 0;
            synchronized (list("liveBookings")) {
                for (Map<String, Object> b : bookings(user)) {
                    n += !ended(b) && List.of("hasBooking", "alternate").contains(b.get("bookingState")) ? 1 : 0;
                }
            }
            return n;
        });
    }

    // ---------------------------------------------------------------- watching

    /** A live as LiveData parses it; the play URL only for a user of its roles who has paid. */
    static Map<String, Object> detail(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> live = live(req, "id");
        Map<String, Object> d = pick(live, "id", "title", "description", "pic", "price", "accessRole", "chatroomId", "notice", "shareUrl");
        d.put("isPay", Content.isPay(user, "video", live));
        if (((List<?>) live.get("accessRole")).contains(user.get("role")) && "y".equals(d.get("isPay"))) {
            d.put("defaultPlayUrl", live.get("defaultPlayUrl"));
        }
        d.put("rongToken", rongToken(user));
        for (Map<String, Object> slide : slides(live)) {
            d.putIfAbsent("pptPicUrl", slide.get("pptUrl"));
            if (slide.containsKey("question") && !d.containsKey("questionId")) {
                Map<String, Object> egg = egg(slide);
                d.put("questionId", slide.get("id"));
                d.put("question", egg.get("question"));
                d.put("optionList", egg.get("answer"));
            }
        }
        List<Map<String, Object>> rewardList = new ArrayList<>();
        for (Long userId : ranking(id(live)).keySet()) {
            if (rewardList.size() < 3 && Accounts.users.containsKey(userId)) {
                rewardList.add(Map.of("avatarUrl", Accounts.users.get(userId).get("avatarUrl")));
            }
        }
        d.put("rewardList", rewardList);
        return ok(d);
    }

    /** Checks the option index answered against the question's; one answer a user. */
    static Map<String, Object> answer(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String id = param(req, "liveQaId", "问题不存在");
        Map<String, Object> question = null;
        for (Map<String, Object> live : list("lives")) {
            for (Map<String, Object> slide : slides(live)) {
                question = id.equals(String.valueOf(slide.get("id"))) ? slide : question;
            }
        }
        if (question == null) {
            throw new Fail("40004", "问题不存在");
        }
        List<?> options = (List<?>) question.get("options");
        int answer = number(param(req, "answer", "请选择答案"), options.size() - 1, "请选择答案");
        if (answers.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).putIfAbsent(Accounts.id(user), answer) != null) {
            throw new Fail("40019", "您已回答过这道题");
        }
        int right = ((Number) question.get("answer")).intValue();
        if (answer != right) {
            throw new Fail("40018", "回答错误，正确答案是：" + options.get(right));
        }
        return ok(null);
    }

    /** The user's token for the chat service, one a user. */
    static String rongToken(Map<String, Object> user) {
        return rongTokens.computeIfAbsent(Accounts.id(user), id -> "rong-" + id + "-" + StubServer.randomText(16));
    }

    /** The long-poll host (port 9001); the user is the one of the token parameter. */
    static Reply longPoll(Request req) throws InterruptedException {
        try {
            String token = req.params().get("token");
            Map<String, Object> user = Accounts.userOf(token);
            if (user == null) {
                throw new Fail(Accounts.EXPIRED, "账户已过期，请重新登录");
            }
            Map<String, Object> live = live(req, "live_id");
            String viewer = req.path() + " " + token + " " + id(live);
            Map<String, Object> news;
            switch (req.path()) {
                case "/pub_live_barrage":
                    String type = param(req, "type", "弹幕类型错误");
                    if (!List.of("speak", "reward", "comein").contains(type)) {
                        throw new Fail("40001", "弹幕类型错误");
                    }
                    publish(id(live), type, param(req, "value", "请输入内容"));
                    return json(200, ok(null));
                case "/sub_live_barrage":
                    List<Map<String, Object>> comments = barrages(id(live));
                    if (cursors.putIfAbsent(viewer, comments.size()) == null) {
                        publish(id(live), "comein", user.get("nickname") + " 进入直播间");
                    }
                    news = next(comments, viewer);
                    break;
                case "/sub_live":
                    cursors.putIfAbsent(viewer, 1);
                    news = next(slides(live), viewer);
                    news = news == null ? null : egg(news);
                    break;
                default:
                    return json(404, fail("40400", "No live endpoint: " + req.path()));
            }
            return news == null ? new Reply(204, null, new byte[0], Map.of()) : json(200, ok(news));
        } catch (Fail f) {
            return json(200, fail(f.code, f.getMessage()));
        }
    }

    static void publish(String liveId, String type, String value) {
        List<Map<String, Object>> comments = barrages(liveId);
        synchronized (comments) {
            comments.add(Map.of("type", type, "value", value));
            comments.notifyAll();
        }
    }

    /** The viewer's next item of items, waiting up to WAIT_MILLIS for one; null when none came. */
    static <T> T next(List<T> items, String viewer) throws InterruptedException {
        synchronized (items) {
            int from = cursors.get(viewer);
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            while (items.size() <= from && System.currentTimeMillis() < end) {
                items.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (items.size() <= from) {
                return null;
            }
            cursors.merge(viewer, from + 1, Math::max);
            return items.get(from);
        }
    }

    static List<Map<String, Object>> barrages(String liveId) {
        return barrages.computeIfAbsent(liveId, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> slides(Map<String, Object> live) {
        return (List<Map<String, Object>>) live.getOrDefault("slides", List.of());
    }

    /** A slide as LiveEggData parses it: a PPT page, or a question with its options. */
    static Map<String, Object> egg(Map<String, Object> slide) {
        if (slide.containsKey("pptUrl")) {
            return Map.of("pptUrl", slide.get("pptUrl"));
        }
        List<Map<String, Object>> options = new ArrayList<>();
        for (Object option : (List<?>) slide.get("options")) {
            options.add(Map.of("item", option));
        }
        return Map.of("questionId", String.valueOf(slide.get("id")), "question", slide.get("question"), "answer", options);
    }

    // ---------------------------------------------------------------- notices and messages

    /** The next upcoming live (coming) and the later ones (heraldList). */
    static Map<String, Object> notice(Request req) {
        Map<String, Object> user = Accounts.user(req);
        TreeMap<String, Map<String, Object>> upcoming = new TreeMap<>();
        for (Map<String, Object> live : list("lives")) {
            if ("notice".equals(live.get("status"))) {
                upcoming.put(live.get("liveTime") + " " + id(live), noticeView(user, live));
            }
        }
        if (upcoming.isEmpty()) {
            throw new Fail("40004", "暂无直播预告");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("coming", upcoming.pollFirstEntry().getValue());
        d.put("heraldList", new ArrayList<>(upcoming.values()));
        return ok(d);
    }

    /** A live notice with the user's booking and the first page of its messages. */
    static Map<String, Object> noticeDetail(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> live = live(req, "videoId");
        Map<String, Object> d = noticeView(user, live);
        d.putAll(pick(live, "addressPic", "isCanBooking", "liveAddress", "shareUrl", "userDescription"));
        d.put("userIntroduction", lecturer(live).get("introduction"));
        synchronized (list("liveBookings")) {
            Map<String, Object> booking = booking(user, id(live));
            d.put("bookingNum", count(id(live), "hasBooking"));
            d.put("bookingState", booking != null ? booking.get("bookingState") : seatFor(live) == null ? "full" : "canBooking");
            d.put("liveBookingId", booking != null ? booking.get("id") : 0);
        }
        Map<String, Object> first = StubServer.paged(messages(user, id(live)), req);
        d.put("messageList", first.get("data"));
        return StubServer.envelope(StubServer.OK, "success", d, (Long) first.get("totalPage"), (Long) first.get("totalCount"));
    }

    static Map<String, Object> noticeView(Map<String, Object> user, Map<String, Object> live) {
        Map<String, Object> d = pick(live, "id", "title", "description", "pic", "liveTime", "userId");
        Map<String, Object> lecturer = lecturer(live);
        d.put("userName", lecturer.get("nickname"));
        d.put("avatarUrl", lecturer.get("avatarUrl"));
        d.put("isSubScribe", Accounts.marked(user, SUBSCRIBE, id(live)) ? "y" : "n");
        long s = Math.max(0, Duration.between(LocalDateTime.now(ZONE), LocalDateTime.parse((String) live.get("liveTime"), TIME)).getSeconds());
        d.put("countdown", s / 3600 + "时" + s / 60 % 60 + "分" + s % 60 + "秒");
        return d;
    }

    /** The messages of a live, newest first, as NoticeData.MessageListBean parses them. */
    static List<Map<String, Object>> messages(Map<String, Object> user, String liveId) {
        List<Map<String, Object>> all = list("liveMessages");
        List<Map<String, Object>> views = new ArrayList<>();
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> m = all.get(i);
                if (liveId.equals(String.valueOf(m.get("videoId")))) {
                    Map<String, Object> v = new LinkedHashMap<>(m);
                    v.put("userName", Accounts.nickname(m.get("userId")));
                    v.put("avatarUrl", Accounts.users.get(((Number) m.get("userId")).longValue()).get("avatarUrl"));
                    v.put("replyUserName", Accounts.nickname(m.get("replyUserId")));
                    v.put("isLike", Accounts.marked(user, LIKE, String.valueOf(m.get("id"))) ? "y" : "n");
                    views.add(v);
                }
            }
        }
        return views;
    }

    static Map<String, Object> addMessage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String message = param(req, "message", "请输入留言内容");
        String liveId = id(live(req, "videoId"));
        String reply = req.params().getOrDefault("replyUserId", "");
        long replyUserId = reply.isEmpty() ? 0 : Long.parseLong(reply);
        if (replyUserId != 0 && !Accounts.users.containsKey(replyUserId)) {
            throw new Fail("40004", "回复的用户不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId.incrementAndGet());
        m.put("videoId", Long.parseLong(liveId));
        m.put("userId", Accounts.id(user));
        m.put("message", message);
        m.put("createTime", LocalDateTime.now(ZONE).format(TIME));
        m.put("likes", 0L);
        m.put("replyUserId", replyUserId);
        List<Map<String, Object>> all = list("liveMessages");
        synchronized (all) {
            all.add(m);
        }
        return ok(null);
    }

    static Map<String, Object> deleteMessage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> all = list("liveMessages");
        synchronized (all) {
            Map<String, Object> m = message(param(req, "id", "留言不存在"));
            if (((Number) m.get("userId")).longValue() != Accounts.id(user)) {
                throw new Fail("40020", "只能删除自己的留言");
            }
            all.remove(m);
        }
        return ok(null);
    }

    /** Likes the message, or takes the like back. */
    static Map<String, Object> likeMessage(Request req) {
        Map<String, Object> user = Accounts.user(req);
        synchronized (list("liveMessages")) {
            Map<String, Object> m = message(param(req, "liveMessageId", "留言不存在"));
            boolean liked = Accounts.toggle(user, LIKE, String.valueOf(m.get("id")));
            m.put("likes", ((Number) m.get("likes")).longValue() + (liked ? 1 : -1));
        }
        return ok(null);
    }

    static Map<String, Object> message(String id) {
        for (Map<String, Object> m : list("liveMessages")) {
            if (id.equals(String.valueOf(m.get("id")))) {
                return m;
            }
        }
        throw new Fail("40004", "留言不存在");
    }

    // ---------------------------------------------------------------- bookings

    /** A seat, else a place on the waiting list (40016), else 40017: the live is full. */
    static Map<String, Object> book(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> live = live(req, "videoId");
        String name = param(req, "userName", "请输入真实姓名");
        String mobile = param(req, "mobileNo", "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("40001", "请输入正确的手机号码");
        }
        if (!"y".equals(live.get("isCanBooking")) || !"notice".equals(live.get("status"))) {
            throw new Fail("40022", "该直播不能预约");
        }
        List<Map<String, Object>> all = list("liveBookings");
        synchronized (all) {
            if (booking(user, id(live)) != null) {
                throw new Fail("40021", "您已预约过该直播");
            }
            String state = seatFor(live);
            if (state == null) {
                throw new Fail("40017", "现场座位已预约完");
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", nextId.incrementAndGet());
            b.put("userId", Accounts.id(user));
            b.put("videoId", Long.parseLong(id(live)));
            b.put("userName", name);
            b.put("mobileNo", mobile);
            b.put("bookingState", state);
            all.add(b);
            if (state.equals("alternate")) {
                throw new Fail("40016", "现场座位已预约完，您在候补席位");
            }
        }
        return ok(null);
    }

    /** Leave: the seat goes to the first one waiting. */
    static Map<String, Object> leave(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String id = param(req, "liveBookingId", "预约不存在");
        synchronized (list("liveBookings")) {
            Map<String, Object> booking = null;
            for (Map<String, Object> b : bookings(user)) {
                booking = id.equals(String.valueOf(b.get("id"))) ? b : booking;
            }
            if (booking == null) {
                throw new Fail("40004", "预约不存在");
            }
            if (!"hasBooking".equals(booking.get("bookingState")) || ended(booking)) {
                throw new Fail("40023", "当前预约不能请假");
            }
            booking.put("bookingState", "leave");
            for (Map<String, Object> b : list("liveBookings")) {
                if (b.get("videoId").equals(booking.get("videoId")) && "alternate".equals(b.get("bookingState"))) {
                    b.put("bookingState", "hasBooking");
                    break;
                }
            }
        }
        return ok(null);
    }

    /** The user's bookings, newest first: byState of lives to come, byHistory of those that ended. */
    static Map<String, Object> myBookings(Request req) {
        Map<String, Object> user = Accounts.user(req);
        boolean history = "byHistory".equals(param(req, "type", "类型错误"));
        List<Map<String, Object>> views = new ArrayList<>();
        synchronized (list("liveBookings")) {
            for (Map<String, Object> b : bookings(user)) {
                if (ended(b) == history) {
                    Map<String, Object> live = StubServer.byId("lives", String.valueOf(b.get("videoId")));
                    Map<String, Object> v = pick(live, "title", "liveTime", "liveAddress");
                    v.put("liveBookingId", b.get("id"));
                    v.putAll(pick(b, "userName", "bookingState"));
                    views.add(0, v);
                }
            }
        }
        return StubServer.paged(views, req);
    }

    static List<Map<String, Object>> bookings(Map<String, Object> user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> b : list("liveBookings")) {
            if (((Number) b.get("userId")).longValue() == Accounts.id(user)) {
                mine.add(b);
            }
        }
        return mine;
    }

    static Map<String, Object> booking(Map<String, Object> user, String liveId) {
        for (Map<String, Object> b : bookings(user)) {
            if (liveId.equals(String.valueOf(b.get("videoId")))) {
                return b;
            }
        }
        return null;
    }

    /** "hasBooking" while seats are free, "alternate" while the waiting list has room, else null. */
    static String seatFor(Map<String, Object> live) {
        if (count(id(live), "hasBooking") < ((Number) live.get("seats")).longValue()) {
            return "hasBooking";
        }
        return count(id(live), "alternate") < ((Number) live.get("alternateSeats")).longValue() ? "alternate" : null;
    }

    static int count(String liveId, String state) {
        int n = 0;
        for (Map<String, Object> b : list("liveBookings")) {
            n += liveId.equals(String.valueOf(b.get("videoId"))) && state.equals(b.get("bookingState")) ? 1 : 0;
        }
        return n;
    }

    static boolean ended(Map<String, Object> booking) {
        return "end".equals(StubServer.byId("lives", String.valueOf(booking.get("videoId"))).get("status"));
    }

    // ---------------------------------------------------------------- rewards

    /** Moves fee 包子 from the user to the lecturer of a video or live; a live shows it as a bullet comment. */
    static Map<String, Object> reward(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> item = Content.item("video", param(req, "videoId", "内容不存在"));
        int fee = number(param(req, "fee", "请输入打赏包子数"), Integer.MAX_VALUE, "请输入正确的打赏包子数");
        if (fee == 0) {
            throw new Fail("40001", "请输入正确的打赏包子数");
        }
        Accounts.spend(user, fee);
        Map<String, Object> lecturer = item.get("userId") == null ? null : Accounts.users.get(((Number) item.get("userId")).longValue());
        if (lecturer != null) {
            Accounts.earn(lecturer, fee);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", nextId.incrementAndGet());
        r.put("userId", Accounts.id(user));
        r.put("videoId", item.get("id"));
        r.put("fee", (long) fee);
        List<Map<String, Object>> rewards = list("rewards");
        synchronized (rewards) {
            rewards.add(r);
        }
        if (list("lives").contains(item)) {
            publish(id(item), "reward", user.get("nickname") + " 打赏了 " + fee + " 个包子");
        }
        return ok(null);
    }

    /** The 包子 each user gave a video or live, most first. */
    static Map<Long, Long> ranking(String videoId) {
        Map<Long, Long> totals = new LinkedHashMap<>();
        List<Map<String, Object>> rewards = list("rewards");
        synchronized (rewards) {
            for (Map<String, Object> r : rewards) {
                if (videoId.equals(String.valueOf(r.get("videoId")))) {
                    totals.merge(((Number) r.get("userId")).longValue(), ((Number) r.get("fee")).longValue(), Long::sum);
                }
            }
        }
        Map<Long, Long> sorted = new LinkedHashMap<>();
        totals.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> live(Request req, String name) {
        return StubServer.byId("lives", param(req, name, "直播不存在"));
    }


    static Map<String, Object> lecturer(Map<String, Object> live) {
        return Accounts.users.get(((Number) live.get("userId")).longValue());
    }

    /** A whole number from 0 to max, or Fail 40001 with message. */
    static int number(String text, int max, String message) {
        try {
            int n = Integer.parseInt(text);
            if (n >= 0 && n <= max) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Fail("40001", message);
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : keys) {
            d.put(key, from.get(key));
        }
        return d;
    }
}
