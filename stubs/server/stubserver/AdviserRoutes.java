// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Advisers: registration, annual fee, profile, summary, verification, domains, services, appraisals, lists. */
class AdviserRoutes extends Base {

    AdviserRoutes(StubServer server) {
        super(server);
        post("/adviser/register", this::register);
        put("/adviser/pay", r -> {
            User u = r.user();
            Adviser a = adviserOf(u);
            int type = r.i("fee_type") == null ? 0 : r.i("fee_type");
            if (type == 0) type = a.feeType;
            if (type != 1 && type != 2) throw bad("请选择年费方式");
            boolean renew = type == a.feeType && s.validFee(a);
            LocalDateTime start = renew ? Store.time(a.feeValidTime) : LocalDateTime.now();
            payFee(u, a, type);
            a.feeType = type;
            a.feeTime = Store.now();
            if (!renew) a.feeBeginTime = start.format(Store.TIME);
            a.feeValidTime = start.plusYears(1).format(Store.TIME);
            return user(u, u.id);
        });
        get("/adviser", r -> user(mine(r), r.viewerId()));
        put("/adviser", r -> {
            User u = r.user();
            Adviser a = adviserOf(u);
            if (r.s("name") != null) a.name = r.need("name", "名称不能为空");
            if (r.s("street") != null) a.street = r.s("street");
            if (r.s("area") != null) a.area = r.s("area");
            if (r.s("signature") != null) a.signature = r.s("signature");
            return ok();
        });
        get("/adviser/summary", r -> summary(adviserOf(r.user()), r, true));
        get("/adviser/summary/editable", r -> summary(adviserOf(r.user()), r, false));
        put("/adviser/summary", r -> {
            Adviser a = adviserOf(r.user());
            a.summary = r.s("summary") == null ? "" : r.s("summary");
            List<Store.Attach> kept = new ArrayList<>();
            for (Store.Attach x : a.images) if (a.summary.contains(x.name)) kept.add(x);
            if (r.body.has("images") && r.body.get("images").isJsonArray())
                for (JsonElement e : r.body.getAsJsonArray("images")) {
                    Store.Attach x = s.attaches.get(e.getAsJsonObject().get("id").getAsLong());
                    if (x != null && x.owner == a.id && !kept.contains(x)) kept.add(x);
                }
            a.images = kept;
            return ok();
        });
        get("/public/adviser/{id}/summary", r -> summary(found(s.advisers.get(r.id("id")), "顾问"), r, true));
        get("/public/adviser/{id}", r -> {
            Adviser a = found(s.advisers.get(r.id("id")), "顾问");
            return user(s.users.get(a.id), r.viewerId());
        });

        post("/adviser/auth/person", r -> auth(r, true));
        post("/adviser/auth/company", r -> auth(r, false));
        get("/adviser/domain/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Domain d : s.domainsOf(adviserOf(r.user()).id)) l.add(domain(d, true));
            return StubServer.page(r, l);
        });
        post("/adviser/domain", r -> {
            Adviser a = adviserOf(r.user());
            int category = r.i("category") == null ? 0 : r.i("category");
            if (s.categoryName(category) == null) throw bad("请选择专业");
            List<Domain> ds = s.domainsOf(a.id);
            for (Domain d : ds) if (d.category == category) throw bad("该专业已添加");
            if (a.group == 1 && ds.size() >= 3) throw bad("个人用户只能添加3个服务");
            addDomain(a, category, r.s("summary"));
            return ok();
        });
        post("/adviser/domain/{id}/certificate", r -> {
            Adviser a = adviserOf(r.user());
            Domain d = s.domains.get(r.id("id"));
            if (d == null || d.adviserId != a.id || d.status == -1) throw new ApiError(404, "专业不存在");
            Integer level = r.i("level");
            if (level == null || level < 1 || level > 4) throw bad("请选择认证等级");
            d.applyLevel = level;
            d.certificate = r.body.deepCopy();
            d.status = 1;
            d.remark = null;
            return ok();
        });

        post("/adviser/service", r -> {
            User u = r.user();
            Adviser a = adviserOf(u);
            Service x = new Service();
            x.adviserId = a.id;
            x.questionId = r.l("question_id");
            Question q = null;
            if (x.questionId != null && x.questionId > 0) {
                q = found(s.questions.get(x.questionId), "问题");
                if (q.type != 3 || q.status != 2) throw bad("该定制任务已结束");
                for (Service y : s.services.values())
                    if (!y.deleted && x.questionId.equals(y.questionId) && y.adviserId == a.id) throw bad("已为该任务制作订单");
            } else {
                x.questionId = null;
                if (!s.validFee(a)) throw new ApiError(403, "您尚未缴纳年费，无法提供收费服务");
            }
            fill(x, r, a);
            x.id = s.id("service");
            x.createTime = Store.now();
            if (q != null) server.questionRoutes.linkService(q, u, x);
            s.services.put(x.id, x);
            return service(x);
        });
        put("/adviser/service/{id}", r -> {
            Adviser a = adviserOf(r.user());
            Service x = own(r, a);
            fill(x, r, a);
            x.modifyTime = Store.now();
            return ok();
        });
        delete("/adviser/service/{id}", r -> {
            own(r, adviserOf(r.user())).deleted = true;
            return ok();
        });
        get("/public/adviser/service/{id}", r -> {
            Service x = s.services.get(r.id("id"));
            if (x == null || x.deleted) throw new ApiError(404, "服务不存在");
            return service(x);
        });
        get("/adviser/domain/service/list", r -> services(r, adviserOf(r.user()).id, r.qi("price_type")));
        get("/public/adviser/{id}/domain/service/list", r -> services(r, found(s.advisers.get(r.id("id")), "顾问").id, r.qi("type")));

        get("/public/adviser/{id}/appraise/list", r -> {
            long id = r.id("id");
            Integer kind = r.qi("appraise");
            List<JsonObject> l = new ArrayList<>();
            for (Appraisal x : s.appraisals.values())
                if (x.adviserId == id && (kind == null || kind == 0 || x.appraise == kind))
                    l.add(0, o("id", x.id, "orderId", x.orderId, "adviserId", x.adviserId, "createUser", x.userId, "content", x.content,
                            "appraise", x.appraise, "createTime", x.time, "status", 2, "userShareInfo", user(s.users.get(x.userId), r.viewerId())));
            return StubServer.page(r, l);
        });
        get("/adviser/{id}/appraise", r -> {
            r.user();
            Adviser a = found(s.advisers.get(r.id("id")), "顾问");
            JsonObject adv = adviser(a, r.viewerId());
            User u = s.users.get(a.id);
            return o("id", a.id, "name", a.name, "signature", a.signature, "street", a.street, "area", a.area, "status", a.status,
                    "type", a.group, "adviser_type", a.group, "fee_time", a.feeTime, "fee_type", a.feeType, "create_time", a.createTime,
                    "create_user", a.id, "appraise_num", adv.get("appraise_num"), "adopt_num", adv.get("adopt_num"),
                    "good_num", adv.get("good_num"), "bad_num", adv.get("bad_num"), "avatar", u.avatar, "images", a.images);
        });
        get("/public/adviser/list", this::search);
        get("/public/home/adviser/list", this::search);
        get("/public/adviser/starlist", r -> {
            Integer type = r.qi("type");
            String key = type == null || type == 1 ? "adopt_num" : type == 2 ? "appraise_num" : "answer_num";
            List<Adviser> l = listed();
            l.sort(Comparator.comparingInt(a -> -adviser(a, null).get(key).getAsInt()));
            return StubServer.page(r, adviserUsers(l, r.viewerId()));
        });
    }

    private User mine(Req r) {
        User u = r.user();
        adviserOf(u);
        return u;
    }

    private void payFee(User u, Adviser a, int feeType) {
        if (feeType != 1) return;
        double fee = Double.parseDouble(s.fee(a.group == 1 ? "AdviserRegPersonFee" : "AdviserRegCompanyFee"));
        s.requireBalance(u.id, fee);
        s.record(u.id, 2, 2, -fee, "迅答年费", "年费方案", "普通");
    }

    private Object register(Req r) {
        User u = r.user();
        if (s.advisers.containsKey(u.id)) throw bad("您已开通迅答");
        Adviser a = new Adviser();
        a.id = u.id;
        a.name = r.need("name", "请输入名称");
        a.group = r.i("group") == null ? 1 : r.i("group");
        if (a.group < 1 || a.group > 3) throw bad("类型错误");
        if (a.group == 1) a.idcard = r.need("idcard", "请输入身份证号");
        else a.orgcode = r.need("orgcode", "请输入统一社会信用代码");
        a.feeType = r.i("fee_type") == null ? 3 : r.i("fee_type");
        if (a.feeType < 1 || a.feeType > 3) throw bad("请选择年费方案");
        int category = r.i("category") == null ? 0 : r.i("category");
        if (s.categoryName(category) == null) throw bad("请选择专业");
        a.area = r.need("area", "请选择地区");
        a.street = r.s("street");
        a.signature = r.s("summary");
        payFee(u, a, a.feeType);
        a.status = 6;
        a.createTime = Store.now();
        if (a.feeType != 3) {
            a.feeTime = a.feeBeginTime = a.createTime;
            a.feeValidTime = LocalDateTime.now().plusYears(1).format(Store.TIME);
        }
        if (r.s("avatar") != null) u.avatar = r.s("avatar");
        s.advisers.put(a.id, a);
        addDomain(a, category, s.categoryName(category));
        s.notify(u.id, 1, "迅答开通成功", "您的迅答已开通，请尽快完成认证", "PageAdviserDetail", String.valueOf(u.id));
        return ok();
    }

    private void addDomain(Adviser a, int category, String summary) {
        Domain d = new Domain();
        d.id = s.id("domain");
        d.adviserId = a.id;
        d.category = category;
        d.status = 6;
        d.summary = summary;
        d.createTime = Store.now();
        s.domains.put(d.id, d);
    }

    private Object auth(Req r, boolean person) {
        Adviser a = adviserOf(r.user());
        if (person != (a.group == 1)) throw bad(person ? "企业请提交企业认证" : "个人请提交个人认证");
        if (a.status == 1 || a.status == 2) throw bad(a.status == 1 ? "认证审核中" : "已认证");
        r.need("name", "请输入名称");
        a.auth = r.body.deepCopy();
        a.status = 1;
        return ok();
    }

    /** The summary with its images in place (HTML for showing), or as saved (for editing). */
    private Object summary(Adviser a, Req r, boolean html) {
        if (!html) return o("summary", a.summary, "images", a.images);
        String text = AccountRoutes.html(a.summary).replace("\n", "<br>");
        for (Store.Attach x : a.images)
            text = text.replace(AccountRoutes.html(x.name), "<img style='max-width:100%' src='" + r.host + x.url + "'>");
        return o("summary", text, "images", a.images);
    }

    private Service own(Req r, Adviser a) {
        Service x = s.services.get(r.id("id"));
        if (x == null || x.deleted || x.adviserId != a.id) throw new ApiError(404, "服务不存在");
        return x;
    }

    private void fill(Service x, Req r, Adviser a) {
        x.title = r.need("title", "请输入标题");
        x.summary = r.s("summary");
        if (x.questionId == null) {
            Domain d = s.domains.get(r.l("domain_id") == null ? -1 : r.l("domain_id"));
            if (d == null || d.adviserId != a.id || d.status == -1) throw bad("请选择专业");
            x.domainId = d.id;
            x.priceType = r.i("price_type") == null ? 1 : r.i("price_type");
        } else {
            x.questionDirect = r.body.has("question_direct") ? r.b("question_direct") : null;
            x.questionDirectAnswer = r.s("question_direct_answer");
        }
        List<Price> prices = new ArrayList<>();
        if (r.body.has("price_list") && r.body.get("price_list").isJsonArray())
            for (JsonElement e : r.body.getAsJsonArray("price_list")) {
                Price p = StubServer.GSON.fromJson(e, Price.class);
                if (p.price == null || p.price < 0) throw bad("请输入价格和选择价格类型");
                for (Price q : prices) if (q.price_type == p.price_type) throw bad("价格类型不能重复");
                if (p.price_type == 6 && (p.deposit == null || p.deposit < 1 || p.deposit > 100)) throw bad("请输入正确的保证金比例");
                if (p.price_type != 6) p.deposit = p.segment = null;
                prices.add(p);
            }
        if (prices.isEmpty()) throw bad("请输入价格和选择价格类型");
        x.prices = prices;
    }

    /** Services grouped by domain: {id (domain), category, category_name, level, service_list}. */
    private Object services(Req r, long adviserId, Integer priceType) {
        List<JsonObject> groups = new ArrayList<>();
        for (Domain d : s.domainsOf(adviserId)) {
            List<JsonObject> l = new ArrayList<>();
            for (Service x : s.services.values())
                if (!x.deleted && x.domainId == d.id && (priceType == null || priceType.equals(x.priceType))) l.add(service(x));
            if (!l.isEmpty())
                groups.add(o("id", d.id, "category", d.category, "category_name", s.categoryName(d.category), "level", d.level, "service_list", l));
        }
        return StubServer.page(r, groups);
    }

    private List<Adviser> listed() {
        List<Adviser> l = new ArrayList<>();
        for (Adviser a : s.advisers.values()) if (a.status != -1 && a.status != 3) l.add(0, a);
        return l;
    }

    private Object search(Req r) {
        String q = r.q("q");
        Integer category = r.qi("category"), level = r.qi("level"), vip = r.qi("isVip"), orderby = r.qi("orderby");
        List<Adviser> l = new ArrayList<>();
        for (Adviser a : listed()) {
            User u = s.users.get(a.id);
            boolean ok = (level == null || s.level(a) == level) && (vip == null || u.vip == (vip == 1));
            boolean inCategory = category == null, matches = q == null || a.name.contains(q) || u.uname.contains(q) || u.signature != null && u.signature.contains(q);
            for (Domain d : s.domainsOf(a.id)) {
                String n = s.categoryName(d.category);
                if (category != null && (s.inCategory(d.category, category) || s.inCategory(category, d.category))) inCategory = true;
                if (q != null && n.contains(q)) matches = true;
            }
            if (ok && inCategory && matches) l.add(a);
        }
        if (orderby != null && orderby == 1) l.sort(Comparator.comparingDouble(a -> -s.balance(a.id)));
        if (orderby != null && orderby == 2) l.sort(Comparator.comparingInt(a -> -adviser(a, null).get("answer_num").getAsInt()));
        if (orderby != null && orderby == 3) l.sort(Comparator.comparingInt(a -> -adviser(a, null).get("good_num").getAsInt()));
        return StubServer.page(r, adviserUsers(l, r.viewerId()));
    }
}
