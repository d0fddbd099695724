// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Route registration and the JSON views shared by the route classes. */
abstract class Base {
    final StubServer server;
    final Store s;

    Base(StubServer server) {
        this.server = server;
        this.s = server.store;
    }

    void get(String path, Handler h) {
        server.add("GET", path, h);
    }

    void post(String path, Handler h) {
        server.add("POST", path, h);
    }

    void put(String path, Handler h) {
        server.add("PUT", path, h);
    }

    void delete(String path, Handler h) {
        server.add("DELETE", path, h);
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static <T> T found(T t, String what) {
        if (t == null) throw new ApiError(404, what + "不存在");
        return t;
    }

    static ApiError bad(String msg) {
        return new ApiError(400, msg);
    }

    Adviser adviserOf(User u) {
        Adviser a = s.advisers.get(u.id);
        if (a == null) throw new ApiError(403, "请先开通迅答");
        return a;
    }

    // ---- views ----

    /** A user as others see them; self adds key, email, finance and the IM password. */
    JsonObject user(User u, Long viewer) {
        if (u == null) return null;
        boolean self = viewer != null && viewer == u.id;
        int good = 0, bad = 0, adopt = 0;
        for (Appraisal a : s.appraisals.values()) if (a.userId == u.id) if (a.appraise > 0) good++; else bad++;
        for (Answer a : s.answers.values()) {
            Question q = s.questions.get(a.questionId);
            if (a.adopt && q != null && q.userId == u.id) adopt++;
        }
        String age = null;
        try {
            if (u.birthday != null) age = String.valueOf(Period.between(LocalDate.parse(u.birthday.substring(0, 10)), LocalDate.now()).getYears());
        } catch (Exception ignored) {
        }
        JsonObject o = o("id", u.id, "lname", u.lname, "uname", u.uname, "avatar", u.avatar, "sex", u.sex, "signature", u.signature,
                "mobile", u.mobile, "area", u.area, "age", age, "vip", u.vip, "date", u.date, "birthday", u.birthday,
                "extend", o("accord_good_num", good, "accord_adopt_num", adopt, "accord_bad_num", bad, "im_uid", u.imUid, "im_pwd", self ? u.imPwd : null));
        if (self) {
            int coin = 0, score = 0;
            for (Coin c : s.coins) if (c.userId == u.id) {
                coin += c.coin;
                score += c.score;
            }
            o.addProperty("key", u.key);
            if (u.email != null) o.addProperty("email", u.email);
            o.add("finance", o("balance", s.balance(u.id), "unbalance", s.frozen(u.id), "status", 1, "coin", coin, "score", score));
        }
        Adviser a = s.advisers.get(u.id);
        if (a != null) o.add("adviser", adviser(a, viewer));
        return o;
    }

    JsonObject adviser(Adviser a, Long viewer) {
        boolean self = viewer != null && viewer == a.id;
        int good = 0, bad = 0, adopt = 0, answers = 0, likes = 0;
        for (Appraisal x : s.appraisals.values()) if (x.adviserId == a.id) if (x.appraise > 0) good++; else bad++;
        for (Answer x : s.answers.values())
            if (x.userId == a.id && !x.deleted) {
                answers++;
                likes += x.praisers.size();
                if (x.adopt) adopt++;
            }
        JsonArray ds = new JsonArray();
        for (Domain d : s.domainsOf(a.id)) ds.add(domain(d, false));
        return o("id", a.id, "level", s.level(a), "name", a.name, "street", a.street, "area", a.area, "area_name", s.areaName(a.area),
                "orgcode", self ? a.orgcode : null, "idcard", self ? a.idcard : null, "group", a.group, "signature", a.signature,
                "fee_type", a.feeType, "status", a.status, "create_time", a.createTime, "create_user", a.id, "fee_time", a.feeTime,
                "fee_begin_time", a.feeBeginTime, "fee_valid_time", a.feeValidTime, "bad_num", bad, "good_num", good,
                "adopt_num", adopt, "answer_num", answers, "appraise_num", likes,
                "candidate", viewer != null && s.reserved(viewer, a.id) ? 1 : 0, "domains", ds);
    }

    JsonObject domain(Domain d, boolean full) {
        int n = 0;
        for (Service x : s.services.values()) if (x.domainId == d.id && !x.deleted) n++;
        JsonObject o = o("id", d.id, "status", d.status, "category", d.category, "level", d.level, "summary", d.summary,
                "service_num", n, "category_name", s.categoryName(d.category));
        if (full) {
            o.addProperty("adviser_id", d.adviserId);
            o.addProperty("create_time", d.createTime);
            o.addProperty("create_user", d.adviserId);
            if (d.remark != null) o.addProperty("remark", d.remark);
        }
        return o;
    }

    JsonObject service(Service x) {
        Domain d = s.domains.get(x.domainId);
        Float low = null;
        for (Price p : x.prices) if (p.price != null && (low == null || p.price < low)) low = p.price;
        return o("id", x.id, "adviser_id", x.adviserId, "domain_id", x.domainId, "domain_category", d == null ? null : d.category,
                "domain_category_name", d == null ? null : s.categoryName(d.category), "question_id", x.questionId, "title", x.title,
                "question_direct", x.questionDirect, "question_direct_answer", x.questionDirectAnswer, "summary", x.summary,
                "price_list", x.prices, "price_lowest", low == null ? 0f : low, "price_type", x.priceType, "service_num", x.sold,
                "create_time", x.createTime, "create_user", x.adviserId, "modify_time", x.modifyTime, "modify_user", x.modifyTime == null ? null : x.adviserId);
    }

    JsonObject question(Question q, Long viewer) {
        List<Answer> as = s.answersOf(q);
        boolean owner = viewer != null && viewer == q.userId;
        double remain = 0;
        if (q.status == 2 && q.deadline != null)
            remain = Math.max(0, java.time.Duration.between(java.time.LocalDateTime.now(), Store.time(q.deadline)).toMinutes()) / 60.0;
        return o("id", q.id, "user", user(s.users.get(q.userId), viewer), "type", q.type, "category", q.category,
                "category_name", s.categoryName(q.category), "status", q.status, "limit_area", q.limitArea,
                "limit_area_name", s.areaName(q.limitArea), "title", q.title, "content", q.content,
                "unread", owner ? Math.max(0, as.size() - q.seen) : 0, "children", q.children, "answer_num", as.size(),
                "is_answered", viewer != null && s.answerBy(q, viewer) != null, "price", q.price, "answers", new JsonArray(),
                "attachs", q.attachs, "is_reserve", q.reserve, "time", q.time, "remain_time", Math.round(remain * 10) / 10.0);
    }

    JsonObject answer(Answer a, Long viewer) {
        User u = s.users.get(a.userId);
        return o("id", a.id, "user", user(u, viewer), "adviser_avatar", u.avatar, "service_id", a.serviceId, "time", a.time,
                "content", a.content, "is_adopt", a.adopt, "is_praise", viewer != null && a.praisers.contains(viewer),
                "is_reserve", viewer != null && s.reserved(viewer, a.userId), "children", new JsonArray());
    }

    JsonObject order(Order x, Long viewer) {
        return o("id", x.id, "adviser_user", user(s.users.get(x.adviserId), viewer), "user", user(s.users.get(x.userId), viewer),
                "module", x.module, "module_id", x.moduleId, "price_type", x.priceType, "quantity", x.quantity, "category", x.category,
                "category_name", x.categoryName, "title", x.title, "describe", x.describe, "price", x.price, "amount", x.amount,
                "status", x.status, "appraise", x.appraise, "time", x.time, "pay_type", x.payType,
                "extend", o("start_time", x.startTime, "end_time", x.endTime, "segment", x.segment, "deposit", x.deposit));
    }

    /** A relation row: user is the other side (the adviser for a buyer, the buyer for an adviser). */
    JsonObject relation(Relation r, long other, Long viewer) {
        return o("user", user(s.users.get(other), viewer), "status", s.status(r), "valid_time_start", r.start, "valid_time_end", r.end,
                "valid_number", r.number == null ? null : String.valueOf(r.number), "valid_minute", r.minute == null ? null : String.valueOf(r.minute));
    }

    /** Lists advisers as users (with their adviser part), for the public lists. */
    List<JsonObject> adviserUsers(List<Adviser> as, Long viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (Adviser a : as) l.add(user(s.users.get(a.id), viewer));
        return l;
    }
}
