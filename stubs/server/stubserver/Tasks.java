/*
 * Part of the stand-in server (StubServer): the bounty tab (悬赏). Bounties (data.json "tasks", and
 * those published while it runs, appended to that list), their answers ("taskOperates"), peeks,
 * supports, best answers, favourites and reports: the tab's lists (all, with sort and date
 * filter; featured; waiting for my answer), a bounty's detail and answers, and the pages of a
 * user's published and answered bounties (/task/my.htm, /task/ta.htm). A bounty's fee is held
 * from the publisher's 包子 and goes to the answer chosen best; a peek pays the bounty's peek price
 * ("baozi") from the viewer to the answerer and shows that viewer every answer from then on.
 * Seeded bounties and answers are dated "hoursAgo" hours before the server started; a bounty is
 * open for its limitTime hours. Lists are paged from pageNum 0, as the app asks for them.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Tasks {

    static final long HOUR = 3_600_000L;
    static final List<String> SORT_TYPES = List.of("operateNum", "peekNum", "updateTime");

    /** Reports of bounties, oldest first: id, taskId, userId, content, createTime. */
    static final List<Map<String, Object>> reports = new ArrayList<>();
    static final AtomicLong nextTaskId = new AtomicLong(999);
    /** Ids of answers and reports (the block 1550–1649 and on). */
    static final AtomicLong nextOperateId = new AtomicLong(1549);

    static void register() {
        long start = System.currentTimeMillis();
        for (String name : List.of("tasks", "taskOperates")) {
            for (Map<String, Object> item : StubServer.list(name)) {
                long time = start - ((Number) item.remove("hoursAgo")).longValue() * HOUR;
                item.put("createTime", time);
                item.put("updateTime", time);
                (name.equals("tasks") ? nextTaskId : nextOperateId).accumulateAndGet(id(item), Math::max);
            }
        }
        ROUTES.put("/task/index.htm", Tasks::index);
        ROUTES.put("/task/fine.htm", req -> list(req, task -> "y".equals(task.get("isFine"))));
        ROUTES.put("/task/wait_operate.htm", Tasks::waitOperate);
        ROUTES.put("/task/detail.htm", req -> ok(view(task(req, "id"), Accounts.user(req))));
        ROUTES.put("/task/operate_list.htm", Tasks::operateList);
        ROUTES.put("/task/publish.htm", Tasks::publish);
        ROUTES.put("/task/operate.htm", Tasks::operate);
        ROUTES.put("/task/peek.htm", Tasks::peek);
        ROUTES.put("/task/set_best_answer.htm", Tasks::setBestAnswer);
        ROUTES.put("/task/support.htm", Tasks::support);
        ROUTES.put("/task/report.htm", Tasks::report);
        ROUTES.put("/favorite/task.htm", req -> {
            Accounts.toggle(Accounts.user(req), "favorite:task", String.valueOf(id(task(req, "taskId"))));
            return ok(null);
        });
        Pages.PAGES.put("/task/my.htm", req -> page(req, Accounts.user(req)));
        Pages.PAGES.put("/task/ta.htm", req -> {
            Accounts.user(req);
            String personId = param(req, "personId", "用户不存在");
            Map<String, Object> person = personId.matches("\\d{1,9}") ? Accounts.users.get(Long.valueOf(personId)) : null;
            if (person == null) {
                throw new Fail("40004", "用户不存在");
            }
            return page(req, person);
        });
        Accounts.COUNTS.put("taskNum", user -> (int) tasks().stream().filter(task -> publisher(task) == Accounts.id(user)).count());
    }

    // ---------------------------------------------------------------- lists

    /** All bounties sorted by sortType (operateNum, peekNum, updateTime), desc unless sort=asc, created between beginTime and endTime (yyyy-MM-dd, either may be left out). */
    static Map<String, Object> index(Request req) {
        String sortType = req.params().get("sortType");
        sortType = sortType == null || sortType.isEmpty() ? "updateTime" : sortType;
        if (!SORT_TYPES.contains(sortType)) {
            throw new Fail("40001", "排序方式错误");
        }
        long from = day(req, "beginTime", 0), to = day(req, "endTime", 1);
        String key = sortType;
        Comparator<Map<String, Object>> order = Comparator.comparingLong(view -> ((Number) view.get(key)).longValue());
        order = order.thenComparingLong(view -> ((Number) view.get("updateTime")).longValue());
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> views = tasks().stream()
                .filter(task -> time(task) >= from && time(task) < to)
                .map(task -> view(task, user))
                .sorted("asc".equals(req.params().get("sort")) ? order : order.reversed())
                .collect(Collectors.toList());
        return StubServer.paged(views, req);
    }

    /** Open bounties that the user may answer: not free, not the publisher, not answered yet, team-only ones for team members. */
    static Map<String, Object> waitOperate(Request req) {
        Map<String, Object> user = Accounts.user(req);
        return list(req, task -> refusal(task, user) == null);
    }

    /** The bounties that pass, newest activity first. */
    static Map<String, Object> list(Request req, Predicate<Map<String, Object>> filter) {
        Map<String, Object> user = Accounts.user(req);
        return StubServer.paged(tasks().stream().filter(filter)
                .sorted(Comparator.comparingLong(task -> -((Number) task.get("updateTime")).longValue()))
                .map(task -> view(task, user)).collect(Collectors.toList()), req);
    }

    /** A bounty's answers: the best one first, then the most supported, then the oldest. */
    static Map<String, Object> operateList(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> task = task(req, "taskId");
        return StubServer.paged(answers(task).stream().map(answer -> answerView(answer, task, user)).collect(Collectors.toList()), req);
    }

    // ---------------------------------------------------------------- actions

    /** A new bounty; its fee is held from the publisher's 包子 (40011 when too few). */
    static Map<String, Object> publish(Request req) {
        Map<String, Object> user = Accounts.user(req);
        String content = param(req, "content", "请输入悬赏内容");
        String limitTime = param(req, "limitTime", "请选择悬赏时间");
        String answerRole = param(req, "answerRole", "请选择谁来回答");
        String fee = param(req, "fee", "请选择悬赏金额");
        if (!List.of("12", "24", "48").contains(limitTime) || !List.of("all", "team").contains(answerRole)) {
            throw new Fail("40001", "悬赏时间或回答人错误");
        }
        if (!fee.matches("\\d{1,6}") || Long.parseLong(fee) < 1) {
            throw new Fail("40001", "悬赏金额错误");
        }
        Accounts.spend(user, Long.parseLong(fee));
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("id", nextTaskId.incrementAndGet());
        task.put("userId", Accounts.id(user));
        task.put("content", content);
        task.put("pics", pics(req.params().get("pic")));
        task.put("fee", Long.parseLong(fee));
        task.put("baozi", Math.max(1, Long.parseLong(fee) / 10));
        task.put("limitTime", Long.parseLong(limitTime));
        task.put("answerRole", answerRole);
        task.put("isFine", "n");
        task.put("peekNum", 0L);
        task.put("createTime", System.currentTimeMillis());
        task.put("updateTime", System.currentTimeMillis());
        synchronized (StubServer.list("tasks")) {
            StubServer.list("tasks").add(task);
        }
        return ok(view(task, user));
    }

    /** An answer of the user to an open bounty that the user may answer. */
    static Map<String, Object> operate(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> task = task(req, "taskId");
        String content = param(req, "content", "内容不能为空");
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (StubServer.list("taskOperates")) {
            Fail refusal = refusal(task, user);
            if (refusal != null) {
                throw refusal;
            }
            answer.put("id", nextOperateId.incrementAndGet());
            answer.put("taskId", id(task));
            answer.put("userId", Accounts.id(user));
            answer.put("content", content);
            answer.put("operatePics", pics(req.params().get("pic")));
            answer.put("supportNum", 0L);
            answer.put("isBestAnswer", "n");
            answer.put("createTime", System.currentTimeMillis());
            StubServer.list("taskOperates").add(answer);
        }
        synchronized (task) {
            task.put("updateTime", System.currentTimeMillis());
        }
        return ok(answerView(answer, task, user));
    }

    /** Why the user may not answer the bounty, or null when they may. */
    static Fail refusal(Map<String, Object> task, Map<String, Object> user) {
        if ("free".equals(user.get("role"))) {
            return new Fail("40021", "您还是路人甲，无法揭榜");
        }
        if (publisher(task) == Accounts.id(user)) {
            return new Fail("40022", "不能揭自己的榜");
        }
        if (!open(task)) {
            return new Fail("40023", "悬赏已结束");
        }
        if ("team".equals(task.get("answerRole")) && !"y".equals(user.get("isTeam"))) {
            return new Fail("40024", "抱歉，该悬赏仅限ROSE专业团队揭榜");
        }
        if (answers(task).stream().anyMatch(answer -> author(answer) == Accounts.id(user))) {
            return new Fail("40025", "您已揭榜");
        }
        return null;
    }

    /** The viewer pays the peek price to the answerer and sees the bounty's answers from then on; free for who sees them already. */
    static Map<String, Object> peek(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> task = task(req, "taskId");
        Map<String, Object> answer = answer(req, task);
        synchronized (user) {
            if (!peeked(task, user)) {
                Accounts.spend(user, ((Number) task.get("baozi")).longValue());
                Accounts.marks(user, "peek:task").add(String.valueOf(id(task)));
                Accounts.earn(Accounts.users.get(author(answer)), ((Number) task.get("baozi")).longValue());
                synchronized (task) {
                    task.put("peekNum", ((Number) task.get("peekNum")).longValue() + 1);
                }
            }
        }
        return ok(null);
    }

    /** The publisher makes the answer the best one, or cancels it when it is; the held fee goes with it. */
    static Map<String, Object> setBestAnswer(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> task = task(req, "taskId");
        Map<String, Object> answer = answer(req, task);
        if (publisher(task) != Accounts.id(user)) {
            throw new Fail("40026", "只有发榜人可以设置榜首");
        }
        long fee = ((Number) task.get("fee")).longValue();
        synchronized (task) {
            for (Map<String, Object> best : answers(task)) {
                if ("y".equals(best.get("isBestAnswer"))) {
                    best.put("isBestAnswer", "n");
                    Accounts.earn(Accounts.users.get(author(best)), -fee);
                    if (best == answer) {
                        return ok(null);
                    }
                }
            }
            answer.put("isBestAnswer", "y");
            Accounts.earn(Accounts.users.get(author(answer)), fee);
        }
        return ok(null);
    }

    /** The user supports the answer, or takes the support back. */
    static Map<String, Object> support(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> answer = answer(req, task(req, "taskId"));
        boolean on = Accounts.toggle(user, "support:taskOperate", String.valueOf(id(answer)));
        synchronized (answer) {
            answer.put("supportNum", ((Number) answer.get("supportNum")).longValue() + (on ? 1 : -1));
        }
        return ok(null);
    }

    static Map<String, Object> report(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> task = task(req, "taskId");
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", nextOperateId.incrementAndGet());
        report.put("taskId", id(task));
        report.put("userId", Accounts.id(user));
        report.put("content", param(req, "content", "请选择举报原因"));
        report.put("createTime", System.currentTimeMillis());
        synchronized (reports) {
            reports.add(report);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- views

    /** A bounty as RewardData parses it for the user: publisher, state, counts, the user's flags, and the answer a list row shows. */
    static Map<String, Object> view(Map<String, Object> task, Map<String, Object> user) {
        Map<String, Object> view;
        synchronized (task) {
            view = new LinkedHashMap<>(task);
        }
        long uid = Accounts.id(user);
        Map<String, Object> publisher = Accounts.users.get(publisher(task));
        view.put("publisherId", publisher(task));
        view.put("publisherName", publisher.get("nickname"));
        view.put("publisherAvatar", publisher.get("avatarUrl"));
        view.put("publisherRole", publisher.get("role"));
        List<Map<String, Object>> answers = answers(task);
        boolean answered = answers.stream().anyMatch(answer -> author(answer) == uid);
        view.put("operateNum", answers.size());
        view.put("isPeek", peeked(task, user) ? "y" : "n");
        view.put("isFavorite", Accounts.marked(user, "favorite:task", String.valueOf(id(task))) ? "y" : "n");
        view.put("isOperate", answered ? "y" : "n");
        view.put("currentRole", publisher(task) == uid ? "publisher" : answered ? "operator" : "visitor");
        view.put("isTeam", user.get("isTeam"));
        long left = time(task) + ((Number) task.get("limitTime")).longValue() * HOUR - System.currentTimeMillis();
        view.put("state", left > 0 ? "ongoing" : "end");
        view.put("countdown", left > 0 ? "剩余" + (left + HOUR - 1) / HOUR + "小时" : "悬赏结束");
        view.put("shareUrl", "https://h5.example/task/share.htm?id=" + id(task));
        if (!answers.isEmpty()) {
            Map<String, Object> shown = answerView(answers.get(0), task, user);
            view.put("operateId", shown.get("id"));
            for (String field : List.of("operatorId", "operatorName", "operatorAvatar", "operatorRole", "operatorIntroduction", "supportNum")) {
                view.put(field, shown.get(field));
            }
            view.put("operateContent", shown.get("content"));
            view.put("operatePics", shown.get("operatePics"));
        }
        return view;
    }

    /** An answer as OperateListBean parses it; its text and pictures only for who may see them. */
    static Map<String, Object> answerView(Map<String, Object> answer, Map<String, Object> task, Map<String, Object> user) {
        Map<String, Object> operator = Accounts.users.get(author(answer));
        Map<String, Object> view = new LinkedHashMap<>();
        synchronized (answer) {
            view.put("id", answer.get("id"));
            view.put("operatorId", author(answer));
            view.put("operatorName", operator.get("nickname"));
            view.put("operatorAvatar", operator.get("avatarUrl"));
            view.put("operatorRole", operator.get("role"));
            view.put("operatorIntroduction", operator.getOrDefault("introduction", ""));
            view.put("supportNum", answer.get("supportNum"));
            view.put("isBestAnswer", answer.get("isBestAnswer"));
            view.put("isSupport", Accounts.marked(user, "support:taskOperate", String.valueOf(id(answer))) ? "y" : "n");
            if (peeked(task, user) || author(answer) == Accounts.id(user)) {
                view.put("content", answer.get("content"));
                view.put("operatePics", answer.get("operatePics"));
            }
        }
        return view;
    }

    /** 发榜 / 揭榜 of a person (type publish or operate): their bounties, each a link that opens its detail. */
    static String page(Request req, Map<String, Object> person) {
        boolean operate = "operate".equals(req.params().get("type"));
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> task : tasks()) {
            boolean answered = answers(task).stream().anyMatch(answer -> author(answer) == Accounts.id(person));
            if (operate ? answered : publisher(task) == Accounts.id(person)) {
                Map<String, Object> view = view(task, Accounts.user(req));
                body.append("<div class=\"task\">").append(Pages.link(req, String.valueOf(task.get("content")), req.path(), "native", 1, "id", id(task)))
                        .append("<p>").append(view.get("fee")).append("个包子 · ").append(Pages.escape(view.get("countdown"))).append("</p></div>\n");
            }
        }
        return Pages.page(operate ? "揭榜" : "发榜", body.length() == 0 ? "<p>还没有悬赏</p>" : body.toString());
    }

    // ---------------------------------------------------------------- helpers

    static List<Map<String, Object>> tasks() {
        synchronized (StubServer.list("tasks")) {
            return new ArrayList<>(StubServer.list("tasks"));
        }
    }

    static Map<String, Object> task(Request req, String name) {
        return StubServer.byId("tasks", param(req, name, "内容不存在"));
    }

    /** The answer operateId of the bounty, or Fail 40004. */
    static Map<String, Object> answer(Request req, Map<String, Object> task) {
        String operateId = param(req, "operateId", "回答不存在");
        return answers(task).stream().filter(answer -> String.valueOf(answer.get("id")).equals(operateId))
                .findFirst().orElseThrow(() -> new Fail("40004", "回答不存在"));
    }

    static List<Map<String, Object>> answers(Map<String, Object> task) {
        List<Map<String, Object>> answers;
        synchronized (StubServer.list("taskOperates")) {
            answers = StubServer.list("taskOperates").stream().filter(answer -> ((Number) answer.get("taskId")).longValue() == id(task))
                    .collect(Collectors.toList());
        }
        answers.sort(Comparator.comparing((Map<String, Object> answer) -> !"y".equals(answer.get("isBestAnswer")))
                .thenComparingLong(answer -> -((Number) answer.get("supportNum")).longValue())
                .thenComparingLong(answer -> ((Number) answer.get("createTime")).longValue()));
        return answers;
    }

    /** Whether the user sees the bounty's answers: its publisher, or who peeked. */
    static boolean peeked(Map<String, Object> task, Map<String, Object> user) {
        return publisher(task) == Accounts.id(user) || Accounts.marked(user, "peek:task", String.valueOf(id(task)));
    }

    static boolean open(Map<String, Object> task) {
        return time(task) + ((Number) task.get("limitTime")).longValue() * HOUR > System.currentTimeMillis();
    }

    static long id(Map<String, Object> item) {
        return ((Number) item.get("id")).longValue();
    }

    static long publisher(Map<String, Object> task) {
        return ((Number) task.get("userId")).longValue();
    }

    static long author(Map<String, Object> answer) {
        return ((Number) answer.get("userId")).longValue();
    }

    static long time(Map<String, Object> item) {
        return ((Number) item.get("createTime")).longValue();
    }

    /** The start of the day that the parameter names (plus days), in ms; no bound when it is left out. */
    static long day(Request req, String name, int days) {
        String value = req.params().get(name);
        if (value == null || value.isEmpty()) {
            return days == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        try {
            return LocalDate.parse(value).plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail("40001", "日期格式错误");
        }
    }

    /** The OSS keys of a comma-joined list as URLs. */
    static List<String> pics(String keys) {
        if (keys == null || keys.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(keys.split(",")).map(StubServer::ossUrl).collect(Collectors.toList());
    }
}
