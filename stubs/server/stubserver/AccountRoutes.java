// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Part;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Config, dictionaries, SMS codes, uploads, pages, accounts, passwords, user misc and messages. */
class AccountRoutes extends Base {
    static final List<String> SMS_TYPES = Arrays.asList("v_mobile_reg", "v_mobile_repwd", "v_mobile_verify", "v_mobile_bind", "v_mobile_pay_remobi", "v_mobile_remobi");
    static final String[] MESSAGE_TITLES = {"", "系统消息", "交易消息", "悬赏通知", "定制消息", "私人顾问通知", "私人定制服务通知"};

    AccountRoutes(StubServer server) {
        super(server);
        get("/public/config", this::config);
        get("/public/dict/area", r -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.ref.getAsJsonArray("areas")) l.add(e);
            return StubServer.list(l);
        });
        get("/public/page/{name}", this::page);
        post("/public/verify/sms", this::sendSms);
        post("/public/verify/sms/check", r -> {
            String mobile = r.need("mobile", "请输入手机号"), type = r.need("type", "参数错误");
            checkCode(mobile, type, r.s("code"));
            User u = s.userByMobile(mobile);
            if (u != null) s.verified.put(type + "|" + u.id, LocalDateTime.now());
            return ok();
        });
        post("/public/feedback", r -> {
            r.need("content", "请输入反馈内容");
            JsonObject f = r.body.deepCopy();
            f.addProperty("user_id", r.viewerId());
            f.addProperty("time", Store.now());
            s.feedbacks.add(f);
            return ok();
        });
        post("/common/attach", r -> {
            List<Store.Attach> l = upload(r);
            if (l.isEmpty()) throw bad("请选择文件");
            return l.get(0);
        });
        post("/common/attach/batch", r -> StubServer.list(upload(r)));
        get("/attach/{file}", r -> {
            String f = r.vars.get("file");
            r.vars.put("file", f.indexOf('.') < 0 ? f : f.substring(0, f.indexOf('.')));
            Store.Attach a = s.attaches.get(r.id("file"));
            return new Raw(found(a, "文件").mime, a.data);
        });

        post("/public/user/register", this::register);
        post("/public/user/login", r -> {
            String mobile = r.need("mobile", "请输入用户名");
            User u = null;
            for (User x : s.users.values()) if (mobile.equals(x.mobile) || mobile.equals(x.lname)) u = x;
            if (u == null) throw bad("用户不存在");
            if (u.password == null || !u.password.equals(Store.decrypt(r.need("password", "请输入密码"), mobile)))
                throw bad("用户名或密码错误");
            return login(u);
        });
        post("/public/user/token/refresh", r -> {
            Long id = s.refreshTokens.remove(r.s("refresh_token") == null ? "" : r.s("refresh_token"));
            if (id == null || !s.users.containsKey(id)) throw new ApiError(401, "Token无效，请重新登录");
            s.tokens.values().removeIf(v -> v.equals(id));
            return login(s.users.get(id));
        });
        post("/user/logout", r -> {
            User u = r.user();
            s.tokens.values().removeIf(v -> v == u.id);
            s.refreshTokens.values().removeIf(v -> v == u.id);
            return ok();
        });
        post("/public/user/oauth/login", r -> {
            Long id = s.oauth.get(r.s("oauth_type") + "|" + r.need("oauth_code", "授权失败"));
            if (id == null) throw new ApiError(402, "请先绑定手机号");
            return login(s.users.get(id));
        });
        post("/public/user/oauth/register", r -> {
            String mobile = mobile(r);
            String oauthCode = r.need("oauth_code", "授权失败");
            checkCode(mobile, "v_mobile_bind", r.s("code"));
            User u = s.userByMobile(mobile);
            if (u == null) u = newUser(mobile, null, null);
            s.oauth.put(r.s("oauth_type") + "|" + oauthCode, u.id);
            return login(u);
        });
        get("/user/info", r -> user(r.user(), r.viewerId()));
        get("/public/user/info/{id}", r -> {
            String key = r.vars.get("id");
            Integer type = r.qi("type");
            User found = null;
            for (User u : s.users.values())
                if (type == null || type == 1 ? key.equals(String.valueOf(u.id)) : type == 2 ? key.equals(u.mobile) : key.equals(u.imUid)) found = u;
            return user(found(found, "用户"), r.viewerId());
        });
        put("/user/update", r -> {
            User u = r.user();
            if (r.s("uname") != null) u.uname = r.need("uname", "昵称不能为空");
            if (r.s("avatar") != null) u.avatar = r.s("avatar");
            if (r.s("signature") != null) u.signature = r.s("signature");
            if (r.s("email") != null) u.email = r.s("email");
            if (r.s("area") != null) u.area = r.s("area");
            if (r.s("birthday") != null) u.birthday = r.s("birthday");
            if (r.i("sex") != null) {
                if (r.i("sex") != 0 && r.i("sex") != 1) throw bad("性别参数错误");
                u.sex = r.i("sex");
            }
            return user(u, u.id);
        });
        post("/user/mobile/verify", r -> {
            User u = r.user();
            String mobile = r.need("mobile", "请输入当前手机号");
            if (!mobile.equals(u.mobile)) throw bad("手机号与当前账号不一致");
            checkCode(mobile, "v_mobile_verify", r.s("code"));
            s.verified.put("v_mobile_verify|" + u.id, LocalDateTime.now());
            return ok();
        });
        put("/user/mobile/update", r -> {
            User u = r.user();
            if (!passed("v_mobile_verify", u)) throw new ApiError(403, "请先验证当前手机号");
            String mobile = mobile(r);
            if (s.userByMobile(mobile) != null) throw bad("该手机号已被使用");
            checkCode(mobile, "v_mobile_remobi", r.s("code"));
            s.verified.remove("v_mobile_verify|" + u.id);
            if (u.mobile.equals(u.lname)) u.lname = mobile;
            u.mobile = mobile;
            return ok();
        });
        put("/public/user/password/reset", r -> {
            String mobile = mobile(r);
            User u = found(s.userByMobile(mobile), "用户");
            String pwd = Store.decrypt(r.need("password", "请输入密码"), mobile);
            if (pwd.isEmpty()) throw bad("请输入密码");
            checkCode(mobile, "v_mobile_repwd", r.s("code"));
            u.password = pwd;
            return ok();
        });
        post("/user/password/check", r -> {
            User u = r.user();
            if (u.password == null) throw new ApiError(402, "尚未设置登录密码");
            if (!u.password.equals(Store.decrypt(r.need("password", "请输入密码"), u.key))) throw bad("密码错误");
            return ok();
        });
        put("/user/password/update", r -> {
            User u = r.user();
            if (u.password != null && !u.password.equals(Store.decrypt(r.need("password", "请输入原密码"), u.key))) throw bad("原密码错误");
            String pwd = Store.decrypt(r.need("new_password", "请输入新密码"), u.key);
            if (pwd.length() < 6) throw bad("密码至少六位");
            u.password = pwd;
            return ok();
        });
        post("/user/password/pay", r -> {
            User u = r.user();
            if (u.payPassword != null) throw bad("支付密码已设置");
            u.payPassword = payPassword(r.need("password", "请输入密码"), u);
            return ok();
        });
        put("/user/password/pay", r -> {
            User u = r.user();
            if (Integer.valueOf(0).equals(r.i("need_check"))) {
                if (!passed("v_mobile_pay_remobi", u)) throw new ApiError(403, "请先验证手机号");
                s.verified.remove("v_mobile_pay_remobi|" + u.id);
            } else if (u.payPassword == null || !u.payPassword.equals(Store.decrypt(r.need("password", "请输入原密码"), u.key))) {
                throw bad("原支付密码错误");
            }
            u.payPassword = payPassword(r.need("new_password", "请输入新密码"), u);
            return ok();
        });
        post("/user/password/pay/check", r -> {
            User u = r.user();
            if (u.payPassword == null) throw new ApiError(402, "请先设置支付密码");
            if (!u.payPassword.equals(Store.decrypt(r.need("password", "请输入支付密码"), u.key))) throw bad("支付密码错误");
            return ok();
        });

        get("/user/share", r -> {
            User u = r.user();
            Store.Attach icon = s.configImages.get("AppShareIcon");
            return o("shareType", 2, "title", "邀请您加入迅答", "content", u.uname + "邀请您注册，注册时填写邀请码" + u.inviteCode,
                    "link", r.host + "/public/page/invite?code=" + u.inviteCode, "icon", r.host + icon.url, "invite_code", u.inviteCode);
        });
        get("/user/category", r -> {
            User u = r.user();
            List<JsonObject> l = new ArrayList<>();
            for (int c : u.categories.getOrDefault(r.qi("type"), new ArrayList<>())) l.add(o("category", c, "category_name", s.categoryName(c)));
            return StubServer.list(l);
        });
        post("/user/category", r -> {
            User u = r.user();
            List<Integer> l = new ArrayList<>();
            if (r.body.has("categorys") && r.body.get("categorys").isJsonArray())
                for (JsonElement e : r.body.getAsJsonArray("categorys")) {
                    if (s.categoryName(e.getAsInt()) == null) throw bad("分类不存在");
                    if (!l.contains(e.getAsInt())) l.add(e.getAsInt());
                }
            if (l.size() > 5) throw bad("最多只能选择5个分类");
            u.categories.put(r.i("type"), l);
            return ok();
        });
        post("/user/attitude/report", r -> report(r, "report"));
        post("/user/attitude/complain", r -> report(r, "complain"));
        put("/user/im/notice", r -> {
            User u = r.user();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) u.imNotice.put(e.getKey(), e.getValue().getAsString());
            return ok();
        });

        get("/user/message/list", r -> {
            User u = r.user();
            TreeMap<Integer, JsonObject> byType = new TreeMap<>();
            for (Store.Message m : s.messages.values()) {
                if (m.userId != u.id) continue;
                JsonObject c = byType.computeIfAbsent(m.type, t -> o("type", t, "title", MESSAGE_TITLES[t], "count", 0, "unread", 0));
                c.addProperty("count", c.get("count").getAsInt() + 1);
                if (!m.read) c.addProperty("unread", c.get("unread").getAsInt() + 1);
                c.addProperty("content", m.content);
                c.addProperty("time", m.time);
            }
            List<JsonObject> l = new ArrayList<>(byType.values());
            l.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
            return StubServer.page(r, l);
        });
        get("/user/message/{type}/list", r -> {
            User u = r.user();
            List<JsonObject> all = new ArrayList<>();
            for (Store.Message m : s.messages.values())
                if (m.userId == u.id && m.type == r.id("type"))
                    all.add(0, o("id", m.id, "title", m.title, "content", m.content, "module", m.module, "module_id", m.moduleId, "time", m.time, "readState", m.read ? 1 : 0));
            JsonObject page = StubServer.page(r, all);
            for (JsonElement e : page.getAsJsonArray("data")) s.messages.get(e.getAsJsonObject().get("id").getAsLong()).read = true;
            return page;
        });
    }

    private Object config(Req r) {
        JsonObject c = s.ref.getAsJsonObject("config");
        JsonObject download = new JsonObject();
        for (Map.Entry<String, Store.Attach> e : s.configImages.entrySet()) download.add(e.getKey(), StubServer.toJson(e.getValue()));
        return o("name", c.get("name"), "note", c.get("note"), "ver", c.get("ver"), "url", c.get("url"), "file_domain", r.host,
                "downloads", new ArrayList<>(), "download", download, "config", c.get("fees"));
    }

    private Object page(Req r) {
        JsonObject p = found(s.ref.getAsJsonObject("pages").getAsJsonObject(r.vars.get("name")), "页面");
        String body = p.get("content").getAsString();
        if (r.q("code") != null) body += "<p>邀请码：" + html(r.q("code")) + "</p>";
        return html(p.get("title").getAsString(), "<p>" + body + "</p>");
    }

    static Raw html(String title, String body) {
        String h = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + html(title) + "</title></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=UTF-8", h.getBytes(StandardCharsets.UTF_8));
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object sendSms(Req r) {
        String mobile = mobile(r);
        String type = r.need("type", "参数错误");
        if (!SMS_TYPES.contains(type)) throw bad("验证码类型错误");
        boolean exists = s.userByMobile(mobile) != null;
        if ((type.equals("v_mobile_reg") || type.equals("v_mobile_remobi")) && exists) throw bad("该手机号已注册");
        if ((type.equals("v_mobile_repwd") || type.equals("v_mobile_verify") || type.equals("v_mobile_pay_remobi")) && !exists)
            throw bad("该手机号未注册");
        Store.Sms sms = s.sms.get(mobile + "|" + type);
        if (sms != null && sms.time.isAfter(LocalDateTime.now().minusSeconds(60))) throw bad("发送太频繁，请稍后再试");
        sms = new Store.Sms();
        sms.code = String.format("%04d", Store.RANDOM.nextInt(10000));
        sms.time = LocalDateTime.now();
        s.sms.put(mobile + "|" + type, sms);
        // No text message is sent from here; the code is only printed to standard output, so that
        // is where it must be read.
        System.out.println("[sms] " + mobile + " " + type + " code " + sms.code);
        return ok();
    }

    /** Checks and uses up the code last sent to mobile for type. */
    private void checkCode(String mobile, String type, String code) {
        Store.Sms sms = s.sms.get(mobile + "|" + type);
        if (code == null || code.trim().isEmpty()) throw bad("请输入验证码");
        if (sms == null || !sms.code.equals(code.trim())) throw bad("验证码错误");
        if (sms.time.isBefore(LocalDateTime.now().minusMinutes(10))) throw bad("验证码已过期，请重新获取");
        s.sms.remove(mobile + "|" + type);
    }

    private boolean passed(String what, User u) {
        LocalDateTime t = s.verified.get(what + "|" + u.id);
        return t != null && t.isAfter(LocalDateTime.now().minusMinutes(30));
    }

    private static String mobile(Req r) {
        String m = r.need("mobile", "请输入手机号");
        if (!m.matches("1\\d{10}")) throw bad("请输入有效手机号");
        return m;
    }

    private String payPassword(String hex, User u) {
        String p = Store.decrypt(hex, u.key);
        if (p.isEmpty()) throw bad("请输入密码");
        return p;
    }

    private Object register(Req r) {
        String mobile = mobile(r);
        if (s.userByMobile(mobile) != null) throw bad("该手机号已注册");
        String pwd = Store.decrypt(r.need("password", "请输入密码"), mobile);
        if (pwd.isEmpty()) throw bad("请输入密码");
        User inviter = null;
        if (r.s("invite_code") != null && !r.s("invite_code").isEmpty()) {
            for (User u : s.users.values()) if (r.s("invite_code").equalsIgnoreCase(u.inviteCode)) inviter = u;
            if (inviter == null) throw bad("邀请码无效");
        }
        checkCode(mobile, "v_mobile_reg", r.s("code"));
        User u = newUser(mobile, pwd, inviter);
        if (Boolean.FALSE.toString().equals(r.s("autologin"))) return o("user", user(u, u.id));
        return login(u);
    }

    User newUser(String mobile, String password, User inviter) {
        User u = new User();
        u.id = s.id("user");
        u.mobile = mobile;
        u.lname = mobile;
        u.uname = "用户" + mobile.substring(mobile.length() - 4);
        u.password = password;
        u.key = Store.randomHex(8);
        u.imUid = "u" + u.id;
        u.imPwd = Store.randomHex(4);
        u.inviteCode = String.format("%06X", 0x100000 + u.id * 7919 % 0xEFFFFF);
        u.date = Store.now();
        s.users.put(u.id, u);
        if (inviter != null) {
            u.invitedBy = inviter.id;
            s.coin(inviter.id, 10, 0, "邀请好友注册");
        }
        s.notify(u.id, 1, "欢迎加入", "欢迎注册迅答，祝您使用愉快", "NoPageHomeMessageStat", "0");
        return u;
    }

    private JsonObject login(User u) {
        String access = Store.randomHex(16), refresh = Store.randomHex(16);
        s.tokens.put(access, u.id);
        s.refreshTokens.put(refresh, u.id);
        return o("access_token", access, "refresh_token", refresh, "user", user(u, u.id));
    }

    private List<Store.Attach> upload(Req r) {
        User u = r.user();
        String module = r.part("module"), moduleId = r.part("module_id");
        List<Store.Attach> l = new ArrayList<>();
        for (Part p : r.parts) {
            if (p.filename == null) continue;
            String lower = p.filename.toLowerCase();
            byte[] d = p.data;
            String mime = d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' ? "image/png" : d.length > 3 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8 ? "image/jpeg"
                    : d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "image/gif" : lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : p.type != null && !p.type.startsWith("multipart/") ? p.type : "application/octet-stream";
            l.add(s.attach(p.data, p.filename, mime, module, moduleId == null ? "0" : moduleId, u.id));
        }
        return l;
    }

    private Object report(Req r, String kind) {
        User u = r.user();
        Long target = r.l("user_id");
        if (target == null || !s.users.containsKey(target)) throw new ApiError(404, "用户不存在");
        JsonObject o = r.body.deepCopy();
        o.addProperty("kind", kind);
        o.addProperty("from", u.id);
        o.addProperty("time", Store.now());
        s.reports.add(o);
        return ok();
    }
}
