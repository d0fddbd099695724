// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Questions and answers, candidate and personal advisers, customers, home data. */
class QuestionRoutes extends Base {

    QuestionRoutes(StubServer server) {
        super(server);
        post("/question", this::add);
        get("/question/user/list", r -> {
            User u = r.user();
            Boolean reserve = r.q("is_reserve") == null ? null : Boolean.valueOf(r.q("is_reserve"));
            return questions(r, q -> q.userId == u.id && (reserve == null || q.reserve == reserve), u.id);
        });
        get("/public/question/list", r -> {
            String kw = r.q("q");
            return questions(r, q -> !q.reserve && q.status != 1 && (kw == null || q.title.contains(kw) || q.content != null && q.content.contains(kw)), r.viewerId());
        });
        get("/adviser/question/list", r -> {
            User u = r.user();
            adviserOf(u);
            return questions(r, q -> pushed(q, u.id), u.id);
        });
        get("/adviser/question/answer/list", r -> {
            User u = r.user();
            return questions(r, q -> !q.hiddenFor.contains(u.id) && s.answerBy(q, u.id) != null, u.id);
        });
        get("/public/question/unread", r -> {
            User u = r.viewer();
            int[] n = new int[5];
            if (u != null) for (Question q : s.questions.values()) {
                if (q.userId != u.id || q.status == -1) continue;
                int unread = Math.max(0, s.answersOf(q).size() - q.seen);
                n[q.type == 1 ? 4 : (q.type == 3 ? 0 : 2) + (q.reserve ? 0 : 1)] += unread;
            }
            return o("question_custom_reserve", n[0], "question_custom_public", n[1], "question_reward_reserve", n[2],
                    "question_reward_public", n[3], "question_normal", n[4]);
        });
        get("/public/question/{id}", r -> {
            Question q = visible(r);
            if (r.viewerId() != null && q.userId == r.viewerId()) q.seen = s.answersOf(q).size();
            return question(q, r.viewerId());
        });
        get("/public/question/{id}/answer/list", r -> {
            Question q = visible(r);
            Long v = r.viewerId();
            boolean self = "true".equals(r.q("is_self")) || q.type != 1 && (v == null || v != q.userId);
            List<JsonObject> l = new ArrayList<>();
            for (Answer a : s.answersOf(q)) if (!self || v != null && a.userId == v) l.add(answer(a, v));
            return StubServer.page(r, l);
        });
        put("/question/answer/{id}/like", r -> {
            User u = r.user();
            Answer a = s.answers.get(r.id("id"));
            if (a == null || a.deleted) throw new ApiError(404, "回答不存在");
            if (a.userId == u.id) throw bad("不能给自己点赞");
            if (!a.praisers.remove(u.id)) a.praisers.add(u.id);
            return ok();
        });
        put("/question/answer/{id}/adopt", r -> {
            User u = r.user();
            Answer a = s.answers.get(r.id("id"));
            if (a == null || a.deleted) throw new ApiError(404, "回答不存在");
            Question q = s.questions.get(a.questionId);
            if (q.userId != u.id) throw new ApiError(403, "只有提问者可以采纳");
            if (q.type != 2) throw bad("只有悬赏问题可以采纳");
            if (q.status != 2) throw bad("该问题已结束");
            a.adopt = true;
            q.status = 5;
            if (q.reward != null) q.reward.status = 2;
            s.record(a.userId, 1, 2, q.price, "悬赏收入：" + q.title, "问题", q.title);
            s.coin(a.userId, 0, 5, "回答被采纳");
            s.notify(a.userId, 3, "回答被采纳", "您对“" + q.title + "”的回答被采纳，获得悬赏" + q.price + "晓币", "PageQuestionRewardAdviserDetail", String.valueOf(q.id));
            return ok();
        });
        put("/question/{id}/close", r -> {
            Question q = own(r);
            if (q.status != 2) throw bad("该问题已结束");
            q.status = 9;
            s.refund(q);
            return ok();
        });
        post("/question/{id}/append", r -> {
            Question q = own(r);
            if (q.status == 9 || q.status == 5 || q.status == -1) throw bad("该问题已结束");
            q.children.clear();
            if (r.s("content") != null && !r.s("content").trim().isEmpty()) q.children.add(o("time", Store.now(), "content", r.s("content").trim()));
            return ok();
        });
        delete("/question/{id}", r -> {
            Question q = own(r);
            if (q.status == 6) throw bad("定制中的问题不能删除");
            q.status = -1;
            s.refund(q);
            return ok();
        });
        post("/adviser/question/{id}/answer", r -> {
            User u = r.user();
            Question q = found(s.questions.get(r.id("id")), "问题");
            String content = r.need("content", q.type == 3 ? "意向内容不能为空" : "回答内容不能为空");
            Answer a = s.answerBy(q, u.id);
            if (a == null) {
                a = newAnswer(q, u, content);
                s.coin(u.id, 0, 1, "回答问题");
            } else {
                if (q.status != 2 || a.adopt) throw bad("该回答不能修改");
                a.content = content;
            }
            return ok();
        });
        delete("/adviser/question/answer/{id}", r -> {
            User u = r.user();
            Answer a = s.answers.get(r.id("id"));
            if (a == null || a.deleted) throw new ApiError(404, "回答不存在");
            if (a.userId != u.id) throw new ApiError(403, "只能删除自己的回答");
            if (a.adopt) throw bad("已采纳的回答不能删除");
            a.deleted = true;
            return ok();
        });
        put("/adviser/question/{id}/cancel", r -> {
            User u = r.user();
            found(s.questions.get(r.id("id")), "问题").hiddenFor.add(u.id);
            return ok();
        });

        get("/user/adviser/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Relation x : s.relations) if (x.userId == u.id) l.add(0, relation(x, x.adviserId, u.id));
            return StubServer.page(r, l);
        });
        delete("/user/adviser/{id}", r -> {
            User u = r.user();
            Relation x = found(s.relation(u.id, r.id("id")), "私人顾问");
            s.relations.remove(x);
            return ok();
        });
        post("/user/adviser/{id}/minute", r -> {
            User u = r.user();
            Relation x = s.relation(u.id, r.id("id"));
            if (x == null) x = found(s.relation(r.id("id"), u.id), "私人顾问");
            if (x.minute != null && r.i("minute") != null) x.minute = Math.max(0, x.minute - r.i("minute"));
            return ok();
        });
        get("/adviser/user/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Relation x : s.relations) if (x.adviserId == u.id) l.add(0, relation(x, x.userId, u.id));
            return StubServer.page(r, l);
        });
        post("/adviser/user/{id}/number", r -> {
            User u = r.user();
            Relation x = found(s.relation(r.id("id"), u.id), "客户");
            if (x.number != null) x.number = Math.max(0, x.number - 1);
            return ok();
        });
        post("/user/adviser/reserve", r -> {
            User u = r.user();
            Long id = r.l("adviser_user_id");
            if (id == null || !s.advisers.containsKey(id)) throw new ApiError(404, "顾问不存在");
            if (id == u.id) throw bad("不能添加自己为候选顾问");
            if (!s.reserved(u.id, id)) {
                Reserve x = new Reserve();
                x.userId = u.id;
                x.adviserId = id;
                x.time = Store.now();
                s.reserves.add(x);
                s.notify(id, 5, "新的候选", u.uname + "将您加为候选顾问", "PageUserDetail", String.valueOf(u.id));
            }
            return ok();
        });
        get("/user/adviser/reserve/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Reserve x : s.reserves) if (x.userId == u.id) l.add(0, o("user", user(s.users.get(x.adviserId), u.id), "status", 2, "valid_time_start", x.time));
            return StubServer.page(r, l);
        });
        delete("/user/adviser/reserve/{id}", r -> {
            User u = r.user();
            long id = r.id("id");
            if (!s.reserves.removeIf(x -> x.userId == u.id && x.adviserId == id)) throw new ApiError(404, "候选顾问不存在");
            return ok();
        });
        get("/adviser/user/reserve/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Reserve x : s.reserves) if (x.adviserId == u.id) l.add(0, o("user", user(s.users.get(x.userId), u.id), "status", 2, "valid_time_start", x.time));
            return StubServer.page(r, l);
        });

        get("/public/home/xiaosi", r -> {
            Long v = r.viewerId();
            List<JsonObject> signed = new ArrayList<>();
            for (Order o : s.orders.values())
                if (o.adviserId > 0 && o.status != 1 && o.status != 9)
                    signed.add(0, adviserNew(s.advisers.get(o.adviserId), "ServiceCustomize".equals(o.module) ? 2 : 1, o.categoryName, o.time));
            List<JsonObject> fresh = new ArrayList<>();
            for (Adviser a : s.advisers.values()) {
                Domain first = s.domainsOf(a.id).isEmpty() ? null : s.domainsOf(a.id).get(0);
                fresh.add(0, adviserNew(a, 1, first == null ? null : s.categoryName(first.category), a.createTime));
            }
            return o("adviser_sign", signed.subList(0, Math.min(8, signed.size())), "adviser_new", fresh.subList(0, Math.min(8, fresh.size())), "adviser_category", hot(r.viewer(), 1));
        });
        get("/public/home/garrino", r -> {
            User v = r.viewer();
            int[] n = new int[4];
            List<JsonObject> recent = new ArrayList<>();
            for (Question q : s.questions.values()) {
                if (q.status != 2) continue;
                boolean visible = v == null ? !q.reserve : q.userId != v.id && (!q.reserve || s.reserved(q.userId, v.id));
                if (visible && (v == null || s.answerBy(q, v.id) == null && !q.hiddenFor.contains(v.id))) n[q.type]++;
                if (!q.reserve) {
                    List<Answer> as = s.answersOf(q);
                    recent.add(0, o("question_id", q.id, "category_name", s.categoryName(q.category), "time", q.time, "type", q.type,
                            "question", q.title, "answer", as.isEmpty() ? null : as.get(as.size() - 1).content));
                }
            }
            return o("unread", o("question_normal", n[1], "question_reward", n[2], "question_custom", n[3]),
                    "question_new", recent.subList(0, Math.min(5, recent.size())), "question_category", hot(v, 2));
        });
    }

    private Object add(Req r) {
        User u = r.user();
        Question q = new Question();
        q.type = r.i("type") == null ? 1 : r.i("type");
        if (q.type < 1 || q.type > 3) throw bad("问题类型错误");
        q.title = r.need("title", "请输入标题");
        q.content = r.s("content");
        q.category = r.i("category") == null ? 0 : r.i("category");
        if (s.categoryName(q.category) == null) throw bad("请选择分类");
        if (q.type != 1) {
            q.price = r.d("price") == null ? 0 : (float) FinanceRoutes.round(r.d("price"));
            if (q.type == 2 && q.price < 1) throw bad("悬赏金额必须大于等于1晓币");
            if (q.type == 3 && q.price < 10) throw bad("预算金额必须大于等于10晓币");
            q.reserve = r.b("is_reserve");
            q.limitArea = r.s("limit_area");
            q.limitLevel = r.i("limit_level");
            q.limitGood = r.i("limit_good_num");
            q.limitBad = r.i("limit_bad_num");
            q.limitVip = r.body.has("limit_vip") ? r.b("limit_vip") : null;
            if (r.body.has("attachs") && r.body.get("attachs").isJsonArray())
                for (JsonElement e : r.body.getAsJsonArray("attachs")) {
                    Store.Attach a = s.attaches.get(e.getAsJsonObject().get("id").getAsLong());
                    if (a != null && a.owner == u.id) q.attachs.add(a);
                }
        }
        if (q.type == 2) s.requireBalance(u.id, q.price);
        q.id = s.id("question");
        q.userId = u.id;
        q.status = 2;
        q.time = Store.now();
        q.deadline = LocalDateTime.now().plusHours(s.questionHours(q.type)).format(Store.TIME);
        for (Store.Attach a : q.attachs) a.module_id = String.valueOf(q.id);
        if (q.type == 2) q.reward = s.record(u.id, 2, 1, -q.price, "悬赏：" + q.title, "问题", q.title);
        s.questions.put(q.id, q);
        return ok();
    }

    private Answer newAnswer(Question q, User u, String content) {
        Adviser a = adviserOf(u);
        if (q.userId == u.id) throw bad("不能回答自己的问题");
        if (q.status != 2) throw bad("该问题已结束");
        if (q.type != 1 && !s.validFee(a)) throw new ApiError(403, "您尚未缴纳年费，无法提供收费服务");
        if (q.reserve && !s.reserved(q.userId, u.id)) throw new ApiError(403, "该问题仅对候选顾问开放");
        if (q.limitLevel != null && s.level(a) < q.limitLevel || q.limitVip != null && q.limitVip && !u.vip
                || q.limitArea != null && !q.limitArea.isEmpty() && (a.area == null || !a.area.startsWith(q.limitArea))) {
            throw new ApiError(403, "您不满足该问题的回答条件");
        }
        JsonObject counts = adviser(a, null);
        if (q.limitGood != null && counts.get("good_num").getAsInt() < q.limitGood || q.limitBad != null && counts.get("bad_num").getAsInt() > q.limitBad)
            throw new ApiError(403, "您不满足该问题的回答条件");
        Answer x = new Answer();
        x.id = s.id("answer");
        x.questionId = q.id;
        x.userId = u.id;
        x.content = content;
        x.time = Store.now();
        s.answers.put(x.id, x);
        if (q.type == 2)
            s.notify(q.userId, 3, "新的回答", u.uname + "回答了您的悬赏问题：" + q.title, "PageQuestionRewardUserDetail", String.valueOf(q.id));
        if (q.type == 3)
            s.notify(q.userId, 4, "新的意向", u.uname + "对您的定制任务发出了意向：" + q.title, "PageQuestionCustomUserDetail", String.valueOf(q.id));
        return x;
    }

    /** Called when an adviser makes a customize service for a question: ties it to their answer. */
    void linkService(Question q, User u, Service x) {
        Answer a = s.answerBy(q, u.id);
        if (a == null) a = newAnswer(q, u, x.questionDirectAnswer == null ? "" : x.questionDirectAnswer);
        a.serviceId = x.id;
    }

    /** Visible to the adviser: a candidate-only question of a user who chose them, or a public one in their domains. */
    private boolean pushed(Question q, long adviserId) {
        if (q.userId == adviserId || q.hiddenFor.contains(adviserId) || q.status == -1 || q.status == 1) return false;
        if (q.reserve) return s.reserved(q.userId, adviserId);
        for (Domain d : s.domainsOf(adviserId)) if (d.category == s.topCategory(q.category)) return true;
        return false;
    }

    private Object questions(Req r, Predicate<Question> filter, Long viewer) {
        Integer type = r.qi("type"), status = r.qi("status"), category = r.qi("category"), orderby = r.qi("orderby");
        List<Question> l = new ArrayList<>();
        for (Question q : s.questions.values())
            if (filter.test(q) && (type == null || q.type == type) && (status == null ? q.status != -1 : q.status == status)
                    && (category == null || s.inCategory(q.category, category))) l.add(0, q);
        if (orderby != null && orderby == 2) l.sort(Comparator.comparingDouble(q -> -q.price));
        if (orderby != null && (orderby == 1 || orderby == 4)) l.sort(Comparator.comparingDouble(q -> -owner(q, orderby)));
        List<JsonObject> out = new ArrayList<>();
        for (Question q : l) out.add(question(q, viewer));
        return StubServer.page(r, out);
    }

    /** The asker's balance (1) or total spending (4), for ordering. */
    private double owner(Question q, int orderby) {
        if (orderby == 1) return s.balance(q.userId);
        double spent = 0;
        for (Trade x : s.records.values()) if (x.userId == q.userId && x.status == 2 && x.money < 0 && x.type == 2) spent -= x.money;
        return spent;
    }

    private Question visible(Req r) {
        Question q = s.questions.get(r.id("id"));
        Long v = r.viewerId();
        boolean owner = q != null && v != null && q.userId == v;
        if (q == null || q.status == -1 && !owner) throw new ApiError(404, "问题不存在");
        if (q.reserve && !owner && (v == null || !s.reserved(q.userId, v) && s.answerBy(q, v) == null))
            throw new ApiError(403, "该问题仅对候选顾问开放");
        return q;
    }

    private Question own(Req r) {
        User u = r.user();
        Question q = s.questions.get(r.id("id"));
        if (q == null || q.status == -1) throw new ApiError(404, "问题不存在");
        if (q.userId != u.id) throw new ApiError(403, "只能操作自己的问题");
        return q;
    }

    private JsonObject adviserNew(Adviser a, int signType, String category, String time) {
        User u = s.users.get(a.id);
        JsonObject adv = adviser(a, null);
        return o("id", a.id, "name", u.uname, "avatar", u.avatar, "adviser_name", a.name, "domains", adv.get("domains"),
                "sign_type", signType, "sign_category", category, "time", time);
    }

    /** The user's chosen home categories of this type, else the first-level ones with the most questions (five). */
    private List<JsonObject> hot(User u, int type) {
        List<Integer> codes = u == null ? null : u.categories.get(type);
        if (codes == null || codes.isEmpty()) {
            codes = new ArrayList<>();
            for (JsonElement e : s.ref.getAsJsonArray("categories")) codes.add(e.getAsJsonObject().get("code").getAsInt());
            List<Integer> all = new ArrayList<>(codes);
            codes.sort(Comparator.comparingInt(c -> {
                int n = 0;
                for (Question q : s.questions.values()) if (s.topCategory(q.category) == c) n++;
                return -n * 100 + all.indexOf(c);
            }));
            codes = codes.subList(0, Math.min(5, codes.size()));
        }
        List<JsonObject> l = new ArrayList<>();
        for (int c : codes) l.add(o("category", c, "category_name", s.categoryName(c)));
        return l;
    }
}
