// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Wallet, bank cards, records, coins and score; orders on both sides, paying and buying services. */
class FinanceRoutes extends Base {
    static final String RECHARGE = "UserFinance";

    FinanceRoutes(StubServer server) {
        super(server);
        get("/user/finance", r -> {
            User u = r.user();
            double income = 0, pay = 0;
            for (Trade x : records(u, r.q("stime"), r.q("etime")))
                if (x.status == 2) if (x.money > 0) income += x.money; else pay -= x.money;
            return o("has_paypwd", u.payPassword != null, "balance", s.balance(u.id), "income", round(income), "pay", round(pay),
                    "unbalance", s.frozen(u.id), "status", 1);
        });
        get("/user/finance/bank/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Card c : s.cards.values()) if (c.userId == u.id) l.add(o("id", c.id, "no", c.no, "type", c.type));
            return StubServer.list(l);
        });
        post("/user/finance/bank", r -> {
            User u = r.user();
            String no = r.need("no", "请输入卡号").replace(" ", "");
            if (!no.matches("\\d{12,19}")) throw bad("请输入正确的银行卡号");
            Card c = new Card();
            c.id = s.id("card");
            c.userId = u.id;
            c.no = no;
            c.name = r.need("name", "请输入持卡人姓名");
            c.type = found(r.i("type"), "银行");
            s.cards.put(c.id, c);
            return ok();
        });
        delete("/user/finance/bank/{id}", r -> {
            Card c = s.cards.get(r.id("id"));
            if (c == null || c.userId != r.user().id) throw new ApiError(404, "银行卡不存在");
            s.cards.remove(c.id);
            return ok();
        });
        get("/user/finance/coin/list", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (Coin c : s.coins) if (c.userId == u.id && c.coin != 0) l.add(0, o("time", c.time, "coin", c.coin, "score", c.score, "memo", c.memo));
            return StubServer.page(r, l);
        });
        get("/user/finance/score", r -> {
            User u = r.user();
            Map<String, JsonObject> items = new LinkedHashMap<>();
            long total = 0;
            for (Coin c : s.coins) {
                if (c.userId != u.id || c.score == 0) continue;
                total += c.score;
                JsonObject i = items.computeIfAbsent(c.memo, m -> o("title", m, "score", 0, "num", 0));
                i.addProperty("score", i.get("score").getAsLong() + c.score);
                i.addProperty("num", i.get("num").getAsInt() + 1);
            }
            JsonObject page = StubServer.page(r, new ArrayList<>(items.values()));
            return o("total", total, "items", page.get("data"));
        });
        post("/user/finance/cash", r -> {
            User u = r.user();
            double money = money(r);
            if (money < 100 || money % 100 != 0) throw bad("提现金额必须是100的整数倍");
            Card c = s.cards.get(r.l("bank") == null ? -1 : r.l("bank"));
            if (c == null || c.userId != u.id) throw bad("请选择银行卡");
            s.requireBalance(u.id, money);
            s.record(u.id, 5, 1, -money, "提现", "提现银行卡", "尾号" + c.no.substring(c.no.length() - 4));
            return ok();
        });
        post("/user/finance/recharge", r -> {
            User u = r.user();
            double money = money(r);
            int payType = r.i("pay_type") == null ? -1 : r.i("pay_type");
            if (payType != 2 && payType != 3) throw bad("请选择支付宝或微信支付");
            Order o = newOrder(u.id, 0, RECHARGE, 0, "账户充值", "充值" + String.format("%.2f", money) + "晓币", 0, 1, (float) money);
            o.payType = payType;
            return orderPay(o);
        });
        post("/user/finance/transfer", r -> {
            User u = r.user();
            double money = money(r);
            User to = null;
            try {
                to = s.users.get(Long.parseLong(r.need("account", "请输入对方账号")));
            } catch (NumberFormatException ignored) {
            }
            if (to == null) throw new ApiError(404, "对方账号不存在");
            if (to.id == u.id) throw bad("不能转账给自己");
            if (!signed(r, u.key)) throw new ApiError(403, "签名错误");
            s.requireBalance(u.id, money);
            String memo = r.s("memo") == null ? "转账" : r.s("memo");
            s.record(u.id, 3, 2, -money, memo, "转给", to.uname);
            s.record(to.id, 3, 2, money, memo, "来自", u.uname);
            return ok();
        });
        get("/user/finance/record/list", r -> {
            User u = r.user();
            Integer type = r.qi("type");
            List<JsonObject> l = new ArrayList<>();
            for (Trade x : records(u, r.q("stime"), r.q("etime")))
                if (type == null || type == 1 ? type == null || x.money > 0 : type == 2 ? x.money < 0 : x.type == type) l.add(0, record(x));
            return StubServer.page(r, l);
        });
        get("/user/finance/record/{id}", r -> {
            Trade x = s.records.get(r.id("id"));
            if (x == null || x.userId != r.user().id) throw new ApiError(404, "记录不存在");
            return record(x);
        });

        get("/user/order/list", r -> orders(r, true));
        get("/adviser/order/list", r -> orders(r, false));
        get("/user/order/{id}", r -> order(mine(r, true), r.viewerId()));
        get("/adviser/order/{id}", r -> order(mine(r, false), r.viewerId()));
        post("/user/order/{id}/pay", r -> {
            Order o = mine(r, true);
            if (o.status != 1) throw bad("订单不是待付款状态");
            int payType = r.i("pay_type") == null ? -1 : r.i("pay_type");
            if (payType < 1 || payType > 3) throw bad("请选择支付方式");
            return pay(o, payType);
        });
        post("/user/order/{id}/pay/result", r -> {
            Order o = mine(r, true);
            if (r.b("success") && o.status == 1) paid(o);
            return orderPay(o);
        });
        put("/user/order/{id}/cancel", r -> {
            Order o = mine(r, true);
            if (o.status != 1) throw bad("只能取消待付款的订单");
            o.status = 9;
            return ok();
        });
        post("/user/order/{id}/appraise", r -> {
            Order o = mine(r, true);
            int appraise = r.i("appraise") == null ? 0 : r.i("appraise");
            if (o.status != 5 || o.appraise != null) throw bad("该订单不能评价");
            if (appraise != 1 && appraise != -1) throw bad("请选择好评或者差评");
            o.appraise = appraise;
            o.appraiseContent = r.s("content");
            Appraisal a = new Appraisal();
            a.id = s.id("appraisal");
            a.orderId = o.id;
            a.adviserId = o.adviserId;
            a.userId = o.userId;
            a.appraise = appraise;
            a.content = o.appraiseContent;
            a.time = Store.now();
            s.appraisals.put(a.id, a);
            s.coin(o.adviserId, 0, appraise * 2, appraise > 0 ? "获得好评" : "获得差评");
            return ok();
        });
        post("/user/order/{id}/customize/finish", r -> {
            Order o = mine(r, true);
            if (o.status != 12) throw bad("顾问尚未申请结束定制");
            o.status = 5;
            Question q = s.questions.get(o.moduleId);
            if (q != null && q.status == 6) q.status = 7;
            s.notify(o.adviserId, 6, "定制完成", "客户已确认完成定制：" + o.title, "PageOrderAdviserDetail", String.valueOf(o.id));
            return ok();
        });
        post("/adviser/order/{id}/customize/finish", r -> {
            Order o = mine(r, false);
            if (o.status != 11) throw bad("订单不在定制中");
            o.status = 12;
            s.notify(o.userId, 6, "申请结束定制", "顾问申请结束定制：" + o.title + "，请确认", "PageOrderUserDetail", String.valueOf(o.id));
            return ok();
        });
        post("/adviser/service/{id}/buy", this::buy);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double money(Req r) {
        Double m = r.d("money");
        if (m == null || m <= 0) throw bad("请输入正确的金额");
        return round(m);
    }

    private List<Trade> records(User u, String stime, String etime) {
        List<Trade> l = new ArrayList<>();
        for (Trade x : s.records.values())
            if (x.userId == u.id && (stime == null || x.time.compareTo(stime) >= 0) && (etime == null || x.time.substring(0, 10).compareTo(etime) <= 0))
                l.add(x);
        return l;
    }

    private JsonObject record(Trade x) {
        return o("id", x.id, "status", x.status, "type", x.type, "memo", x.memo, "time", x.time, "money", x.money,
                "extend", o("header", x.header, "title", x.title));
    }

    /** TransferRequest's sign as SignUtil makes it: fields sorted by name joined, the key appended, MD5. */
    static boolean signed(Req r, String key) {
        String original = "account=" + r.s("account") + "&memo=" + r.s("memo") + "&money=" + r.d("money").floatValue() + key;
        return Store.md5(original).equals(r.s("sign")) || Store.md5(URLEncoder.encode(original, StandardCharsets.UTF_8)).equals(r.s("sign"));
    }

    private Object orders(Req r, boolean buyer) {
        User u = r.user();
        List<JsonObject> l = new ArrayList<>();
        for (Order o : s.orders.values())
            if (!RECHARGE.equals(o.module) && (buyer ? o.userId == u.id : o.adviserId == u.id && o.status != 1 && o.status != 9))
                l.add(0, order(o, u.id));
        return StubServer.page(r, l);
    }

    private Order mine(Req r, boolean buyer) {
        Order o = s.orders.get(r.id("id"));
        long uid = r.user().id;
        if (o == null || (buyer ? o.userId : o.adviserId) != uid) throw new ApiError(404, "订单不存在");
        return o;
    }

    private Order newOrder(long userId, long adviserId, String module, long moduleId, String title, String describe, float price, int quantity, float amount) {
        Order o = new Order();
        o.id = s.id("order");
        o.userId = userId;
        o.adviserId = adviserId;
        o.module = module;
        o.moduleId = moduleId;
        o.title = title;
        o.describe = describe;
        o.price = price;
        o.quantity = quantity;
        o.amount = (float) round(amount);
        o.status = 1;
        o.time = Store.now();
        s.orders.put(o.id, o);
        return o;
    }

    private Object buy(Req r) {
        User u = r.user();
        Service x = s.services.get(r.id("id"));
        if (x == null || x.deleted) throw new ApiError(404, "服务不存在");
        if (x.adviserId == u.id) throw bad("不能购买自己的服务");
        Integer priceType = r.i("price_type");
        Price price = null;
        for (Price p : x.prices) if (priceType != null && p.price_type == priceType) price = p;
        if (price == null || price.price == null) throw bad("请选择价格类型");
        int num = r.i("num") == null || r.i("num") < 1 ? 1 : r.i("num");
        int payType = r.i("pay_type") == null ? -1 : r.i("pay_type");
        if (payType < 1 || payType > 3) throw bad("请选择支付方式");
        float amount = x.questionId != null && price.price_type == 6 && price.deposit != null ? price.price * price.deposit / 100f
                : x.questionId != null ? price.price : price.price * num;
        if (payType == 1) payable(u, amount);
        Order o;
        if (x.questionId != null) {
            Question q = s.questions.get(x.questionId);
            if (q == null || q.userId != u.id) throw new ApiError(403, "只有提问者可以购买该定制服务");
            if (q.status != 2) throw bad("该定制任务已结束");
            o = newOrder(u.id, x.adviserId, "ServiceCustomize", q.id, x.title, x.summary, price.price, 1, amount);
            o.category = q.category;
            o.segment = price.price_type == 6 ? price.segment : null;
            o.deposit = price.price_type == 6 && price.deposit != null ? price.deposit.floatValue() : null;
        } else {
            Domain d = s.domains.get(x.domainId);
            String module = price.price_type <= 3 ? "UserAdviser" : "ServiceAdviser";
            o = newOrder(u.id, x.adviserId, module, x.id, x.title, x.summary, price.price, num, amount);
            o.category = d == null ? 0 : d.category;
        }
        o.priceType = price.price_type;
        o.categoryName = s.categoryName(o.category);
        return pay(o, payType);
    }

    /** Balance payments complete at once; Alipay/WeChat ones wait for the app's pay/result. */
    private Object pay(Order o, int payType) {
        o.payType = payType;
        if (payType == 1) {
            payable(s.users.get(o.userId), o.amount);
            s.record(o.userId, 2, 2, -o.amount, "购买：" + o.title, "订单号", String.valueOf(o.id));
            paid(o);
        }
        return orderPay(o);
    }

    private void payable(User u, double amount) {
        if (u.payPassword == null) throw new ApiError(402, "请先设置支付密码");
        s.requireBalance(u.id, amount);
    }

    private JsonObject orderPay(Order o) {
        JsonObject p = o("order_id", o.id, "status", o.status == 1 ? "PREPARE" : "SUCCESS", "order_status", o.status, "total_fee", o.amount,
                "pay_module", o.module, "pay_type", o.payType, "subject", o.title, "body", o.describe);
        // The request_pay string has a fixed partner of "stub" and no sign or sign_type fields,
        // unlike a real Alipay app-pay order string, which carries the merchant's partner ID and a
        // signature that Alipay checks. It only gives the reply its shape and cannot start a real
        // payment.
        if (o.status == 1 && o.payType == 2)
            p.add("alipay", o("request_pay", "partner=\"stub\"&out_trade_no=\"" + o.id + "\"&subject=\"" + o.title + "\"&total_fee=\"" + o.amount + "\""));
        if (o.status == 1 && o.payType == 3) {
            String nonce = Store.randomHex(8), ts = String.valueOf(System.currentTimeMillis() / 1000);
            // appid and partnerid are fixed to "stub", prepayid is built from the order id, and
            // sign is an MD5 of only the order id, nonce and timestamp. In WeChat Pay, the prepay
            // id comes from WeChat's unified order call, and the app sign covers the sorted appid,
            // noncestr, package, partnerid, prepayid and timestamp fields with the merchant key,
            // so the WeChat SDK would not accept these values.
            p.add("wxpay", o("appid", "stub", "partnerid", "stub", "prepayid", "wx" + o.id, "package", "Sign=WXPay", "noncestr", nonce,
                    "timestamp", ts, "sign", Store.md5(o.id + nonce + ts).toUpperCase()));
        }
        return p;
    }

    /** The order's money arrived: credit recharges, hand over what was bought. */
    void paid(Order o) {
        String id = String.valueOf(o.id);
        if (RECHARGE.equals(o.module)) {
            o.status = 5;
            s.record(o.userId, 4, 2, o.amount, "账户充值", "订单号", id);
            s.users.get(o.userId).vip = true;
            return;
        }
        s.record(o.adviserId, 1, 2, o.amount, "出售：" + o.title, "订单号", id);
        User buyer = s.users.get(o.userId);
        if ("ServiceCustomize".equals(o.module)) {
            o.status = o.priceType == 6 ? 11 : 5;
            Question q = s.questions.get(o.moduleId);
            q.status = o.priceType == 6 ? 6 : 7;
            for (Answer a : s.answersOf(q)) if (a.userId == o.adviserId) a.adopt = true;
            for (Service x : s.services.values()) if (q.id == (x.questionId == null ? -1 : x.questionId) && x.adviserId == o.adviserId) x.sold++;
            s.notify(o.adviserId, 4, "定制任务已付款", buyer.uname + "购买了您的定制服务：" + o.title, "PageQuestionCustomAdviserDetail", String.valueOf(q.id));
        } else {
            o.status = 5;
            Service x = s.services.get(o.moduleId);
            x.sold += o.quantity;
            Relation rel = s.relation(o.userId, o.adviserId);
            if (rel == null) {
                rel = new Relation();
                rel.userId = o.userId;
                rel.adviserId = o.adviserId;
                s.relations.add(rel);
            }
            rel.time = Store.now();
            if (o.priceType <= 3) {
                LocalDateTime start = rel.end != null && rel.end.compareTo(Store.now()) > 0 ? Store.time(rel.end) : LocalDateTime.now();
                LocalDateTime end = o.priceType == 1 ? start.plusMonths(o.quantity) : o.priceType == 2 ? start.plusMonths(3L * o.quantity) : start.plusYears(o.quantity);
                o.startTime = start.format(Store.TIME);
                o.endTime = end.format(Store.TIME);
                if (rel.start == null || s.status(rel) == 9) rel.start = o.startTime;
                rel.end = o.endTime;
            } else if (o.priceType == 5) {
                rel.minute = (rel.minute == null ? 0 : rel.minute) + o.quantity;
            } else {
                rel.number = (rel.number == null ? 0 : rel.number) + o.quantity;
            }
            s.notify(o.userId, 5, "购买成功", "您已购买" + s.users.get(o.adviserId).uname + "的服务：" + o.title, "PageUserAdviserList", "0");
            s.notify(o.adviserId, 5, "新客户", buyer.uname + "购买了您的服务：" + o.title, "PageAdviserUserList", "0");
        }
        s.notify(o.userId, 6, "订单已付款", o.title, "PageOrderUserDetail", id);
        s.notify(o.adviserId, 6, "订单已付款", o.title, "PageOrderAdviserDetail", id);
    }
}
