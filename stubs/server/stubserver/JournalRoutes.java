// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.*;

import static stubserver.StubServer.o;

/** Journal articles, weekly issues, comments, ad notices and their pages. */
class JournalRoutes extends Base {

    JournalRoutes(StubServer server) {
        super(server);
        get("/public/info/article/category", r -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.ref.getAsJsonArray("journal_categories")) l.add(e);
            return StubServer.list(l);
        });
        get("/public/info/article/list", r -> {
            Set<Integer> cs = new HashSet<>();
            if (r.q("category") != null)
                for (String c : r.q("category").split(",")) {
                    int code = Integer.parseInt(c.trim());
                    cs.add(code);
                    for (int child : s.journalCategoryParents.keySet()) if (s.journalCategoryParents.get(child) == code) cs.add(child);
                }
            return articles(r, a -> published(a) && (cs.isEmpty() || cs.contains(a.category)), null);
        });
        get("/public/info/article/week", r -> {
            String since = Store.ago(7);
            return articles(r, a -> published(a) && a.time.compareTo(since) >= 0,
                    Comparator.comparingInt((Article a) -> -(a.views + a.praisers.size())));
        });
        get("/public/info/article/mark", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Article a : s.articles.values()) if (published(a) && a.mark > 0) l.add(article(a, r));
            return StubServer.list(l);
        });
        get("/public/info/article/issue", r -> {
            Integer year = r.qi("year"), no = r.qi("no");
            if (year == null || no == null) {
                Issue last = s.issues.isEmpty() ? null : s.issues.get(s.issues.size() - 1);
                year = last == null ? -1 : last.year;
                no = last == null ? -1 : last.no;
            }
            int y = year, n = no;
            String kw = r.q("keyword");
            return articles(r, a -> published(a) && a.year == y && a.no == n && (kw == null || a.title.contains(kw) || a.summary.contains(kw)), null);
        });
        get("/public/info/article/issue/cover", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Issue i : s.issues)
                l.add(0, o("id", i.total, "year", i.year, "no", i.no, "total", i.total, "title", i.title, "time", i.time, "image", i.image, "status", 6));
            return StubServer.page(r, l);
        });
        get("/public/info/article/{id}/page", r -> {
            Article a = found(s.articles.get(r.id("id")), "文章");
            a.views++;
            String body = AccountRoutes.html(a.content).replace("\n", "<br>");
            for (Store.Attach x : a.attachs)
                body = body.replace(AccountRoutes.html(x.name), "<img style='max-width:100%' src='" + r.host + x.url + "'>");
            return AccountRoutes.html(a.title, "<p>" + a.time.substring(0, 10) + "</p><div>" + body + "</div>");
        });
        post("/info/article/{id}/praise", r -> {
            User u = r.user();
            Article a = found(s.articles.get(r.id("id")), "文章");
            if (!a.praisers.add(u.id)) throw bad("你已点赞过");
            return ok();
        });
        get("/public/adviser/{id}/info/article/list", r -> {
            long id = r.id("id");
            return articles(r, a -> published(a) && a.userId == id, null);
        });
        get("/adviser/info/article/list", r -> {
            long id = r.user().id;
            return articles(r, a -> a.userId == id && a.status != -1, null);
        });
        post("/adviser/info/article", this::add);
        delete("/adviser/info/article/{id}", r -> {
            User u = r.user();
            Article a = s.articles.get(r.id("id"));
            if (a == null || a.userId != u.id || a.status == -1) throw new ApiError(404, "文章不存在");
            a.status = -1;
            return ok();
        });

        get("/public/info/article/{id}/discuss/list", r -> {
            if (s.notices.containsKey(r.id("id"))) return StubServer.page(r, new ArrayList<>());
            long id = found(s.articles.get(r.id("id")), "文章").id;
            List<JsonObject> l = new ArrayList<>();
            boolean asc = Integer.valueOf(1).equals(r.qi("orderby"));
            for (Discuss d : s.discusses.values())
                if (d.articleId == id) {
                    JsonObject o = o("id", d.id, "content", d.content, "time", d.time, "user", user(s.users.get(d.userId), r.viewerId()),
                            "article_id", d.articleId, "approve_num", d.praisers.size(),
                            "reply_user", d.replyUserId == null ? null : user(s.users.get(d.replyUserId), r.viewerId()));
                    if (asc) l.add(o);
                    else l.add(0, o);
                }
            return StubServer.page(r, l);
        });
        post("/info/article/{id}/discuss", r -> {
            User u = r.user();
            Article a = found(s.articles.get(r.id("id")), "文章");
            Discuss d = new Discuss();
            d.content = r.need("content", "请输入评论内容");
            Long reply = r.l("reply_id");
            if (reply != null && reply > 0) {
                Discuss to = s.discusses.get(reply);
                if (to == null || to.articleId != a.id) throw new ApiError(404, "评论不存在");
                d.replyUserId = to.userId;
            }
            d.id = s.id("discuss");
            d.articleId = a.id;
            d.userId = u.id;
            d.time = Store.now();
            s.discusses.put(d.id, d);
            return ok();
        });
        delete("/info/article/{id}/discuss/{did}", r -> {
            Discuss d = discuss(r);
            if (d.userId != r.user().id) throw new ApiError(403, "只能删除自己的评论");
            s.discusses.remove(d.id);
            return ok();
        });
        post("/info/article/{id}/discuss/{did}/praise", r -> {
            User u = r.user();
            if (!discuss(r).praisers.add(u.id)) throw bad("你已点赞过");
            return ok();
        });

        get("/public/info/notice/list", r -> {
            Integer category = r.qi("category");
            String now = Store.now();
            List<JsonObject> l = new ArrayList<>();
            for (Notice n : s.notices.values()) {
                if (category != null && n.category != category || n.startTime.compareTo(now) > 0 || n.endTime.compareTo(now) < 0) continue;
                User u = n.type == 3 ? s.users.get(n.userId) : null;
                Adviser adv = u == null ? null : s.advisers.get(u.id);
                l.add(o("id", n.id, "title", n.title, "summary", n.summary, "type", n.type, "category", n.category, "image", n.image,
                        "time", n.startTime, "start_time", n.startTime, "end_time", n.endTime, "status", 2,
                        "link", n.type == 2 ? r.host + "/public/info/notice/" + n.id + "/page" : null,
                        "data", u == null ? null : o("id", u.id, "name", adv == null ? u.uname : adv.name, "avatar", u.avatar)));
            }
            return StubServer.page(r, l);
        });
        get("/public/info/notice/{id}/page", r -> {
            Notice n = found(s.notices.get(r.id("id")), "公告");
            return AccountRoutes.html(n.title, "<p>" + AccountRoutes.html(n.content == null ? n.summary : n.content) + "</p>");
        });
    }

    private static boolean published(Article a) {
        return a.status == 2 || a.status == 3 || a.status == 6;
    }

    private Object articles(Req r, Predicate<Article> filter, Comparator<Article> order) {
        List<Article> l = new ArrayList<>();
        for (Article a : s.articles.values()) if (filter.test(a)) l.add(a);
        l.sort(Comparator.comparing((Article a) -> a.time).reversed());
        if (order != null) l.sort(order);
        List<JsonObject> out = new ArrayList<>();
        for (Article a : l) out.add(article(a, r));
        return StubServer.page(r, out);
    }

    JsonObject article(Article a, Req r) {
        int discusses = 0;
        for (Discuss d : s.discusses.values()) if (d.articleId == a.id) discusses++;
        String page = r.host + "/public/info/article/" + a.id + "/page";
        Integer parent = s.journalCategoryParents.get(a.category);
        return o("id", a.id, "year", a.year, "no", a.no, "total", a.total, "time", a.time, "mark", a.mark, "category", a.category,
                "category_name", s.journalCategoryNames.get(a.category), "title", a.title, "summary", a.summary,
                "link", a.type == 2 ? a.link : page, "share_link", page, "image", a.image, "type", a.type, "status", a.status,
                "user", a.userId == 0 ? null : user(s.users.get(a.userId), r.viewerId()), "isViewed", false,
                "approve_num", a.praisers.size(), "discuss_num", discusses, "view_num", a.views, "source", parent == null ? null : s.journalCategoryNames.get(parent));
    }

    private Object add(Req r) {
        User u = r.user();
        adviserOf(u);
        Article a = new Article();
        a.type = r.i("type") == null ? 1 : r.i("type");
        if (a.type != 1 && a.type != 2) throw bad("文章类型错误");
        a.title = r.need("title", "请输入标题");
        a.category = r.i("category") == null ? 0 : r.i("category");
        if (!s.journalCategoryParents.containsKey(a.category)) throw bad("请选择分类");
        String text = r.need("summary", a.type == 1 ? "请输入内容" : "请输入摘要");
        if (r.body.has("attachs") && r.body.get("attachs").isJsonArray())
            for (JsonElement e : r.body.getAsJsonArray("attachs")) {
                Store.Attach x = s.attaches.get(e.getAsJsonObject().get("id").getAsLong());
                if (x != null && x.owner == u.id) a.attachs.add(x);
            }
        if (a.type == 2) {
            a.link = r.need("link", "请输入链接");
            a.content = text;
            a.summary = text;
        } else {
            a.content = text;
            String plain = text;
            for (Store.Attach x : a.attachs) plain = plain.replace(x.name, "");
            plain = plain.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
            a.summary = plain.length() > 60 ? plain.substring(0, 60) + "…" : plain;
        }
        a.image = a.attachs.isEmpty() ? null : a.attachs.get(0);
        a.id = s.id("article");
        a.userId = u.id;
        a.time = Store.now();
        a.status = 1;
        s.articles.put(a.id, a);
        return ok();
    }

    private Discuss discuss(Req r) {
        Discuss d = s.discusses.get(r.id("did"));
        if (d == null || d.articleId != r.id("id")) throw new ApiError(404, "评论不存在");
        return d;
    }
}
