// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend: the JDK's HttpServer, Gson, all state in memory (Store).
 * Protocol: lists {total,count,start,data} with start a page number from 1; errors
 * {code,msg,request} with an HTTP error status; token in x-access-token.
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final List<Route> routes = new ArrayList<>();
    QuestionRoutes questionRoutes;
    private final AccountRoutes accountRoutes;

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.handler = handler;
        }
    }

    /** An API failure: HTTP status and the body's code (the same unless told) and msg. */
    public static class ApiError extends RuntimeException {
        final int status;
        final int code;

        public ApiError(int status, String msg) {
            this(status, status, msg);
        }

        public ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** A non-JSON answer (attachment bytes, HTML page). */
    public static class Raw {
        final String type;
        final byte[] data;

        public Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static class Part {
        public String name, filename, type;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** One request as the handlers see it. */
    public class Req {
        public final String method, path, host;
        public final Map<String, String> vars = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final List<Part> parts;
        final String token;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = "http://" + (h != null ? h : "localhost:" + port());
            token = ex.getRequestHeaders().getFirst("x-access-token");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                parts = multipart(raw, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
                body = new JsonObject();
            } else {
                parts = new ArrayList<>();
                JsonElement e = null;
                try {
                    e = raw.length > 0 ? new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)) : null;
                } catch (Exception ignored) {
                }
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
        }

        /** The signed-in user, or 401. */
        public Store.User user() {
            Store.User u = viewer();
            if (u == null) throw new ApiError(401, "请先登录");
            return u;
        }

        /** The signed-in user, or null for a guest (public endpoints). */
        public Store.User viewer() {
            Long id = token == null || token.isEmpty() ? null : store.tokens.get(token);
            return id == null ? null : store.users.get(id);
        }

        public Long viewerId() {
            Store.User u = viewer();
            return u == null ? null : u.id;
        }

        public long id(String var) {
            try {
                return Long.parseLong(vars.get(var));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "资源不存在");
            }
        }

        public String q(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        public Integer qi(String k) {
            String v = q(k);
            try {
                return v == null ? null : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public String s(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public Integer i(String k) {
            Double d = d(k);
            return d == null ? null : d.intValue();
        }

        public Long l(String k) {
            Double d = d(k);
            return d == null ? null : d.longValue();
        }

        public Double d(String k) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? null : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数格式错误：" + k);
            }
        }

        public boolean b(String k) {
            String v = s(k);
            return "true".equals(v) || "1".equals(v);
        }

        /** A required non-blank body string. */
        public String need(String k, String msg) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, msg);
            return v.trim();
        }

        public String part(String name) {
            for (Part p : parts) if (name.equals(p.name) && p.filename == null) return p.text();
            return null;
        }
    }

    private StubServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        accountRoutes = new AccountRoutes(this);
        new FinanceRoutes(this);
        questionRoutes = new QuestionRoutes(this);
        new AdviserRoutes(this);
        new JournalRoutes(this);
    }

    /** A running server on the loopback address; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** A registered user, for tests whose job starts logged in. */
    public synchronized Store.User addUser(String mobile, String password) {
        return accountRoutes.newUser(mobile, password, null);
    }

    /** A wallet record of the user as the server makes one (status 2 completed, 1 pending), for a job that starts with money. */
    public Store.Trade record(long userId, int type, int status, double money, String memo) {
        synchronized (store) {
            return store.record(userId, type, status, money, memo, null, null);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("stub server listening on http://localhost:" + s.port());
    }

    void add(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        Req r = new Req(ex, raw);
        String[] segs = r.path.substring(1).split("/", -1);
        Route best = null;
        int bestLiterals = -1;
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.parts.length != segs.length) continue;
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.parts[i].startsWith("{")) continue;
                if (rt.parts[i].equals(segs[i])) literals++;
                else ok = false;
            }
            if (ok && literals > bestLiterals) {
                best = rt;
                bestLiterals = literals;
            }
        }
        int status = 200;
        Object res;
        try {
            if (best == null) throw new ApiError(404, "接口不存在");
            for (int i = 0; i < segs.length; i++)
                if (best.parts[i].startsWith("{")) r.vars.put(best.parts[i].substring(1, best.parts[i].length() - 1), segs[i]);
            synchronized (store) {
                store.sweep();
                res = best.handler.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            res = o("code", e.code, "msg", e.getMessage(), "request", r.method + " " + r.path);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            res = o("code", 500, "msg", "服务器错误：" + e, "request", r.method + " " + r.path);
        }
        byte[] out;
        String type;
        if (res instanceof Raw) {
            out = ((Raw) res).data;
            type = ((Raw) res).type;
        } else {
            out = GSON.toJson(res == null ? new JsonObject() : toJson(res)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- JSON helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    public static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(toJson(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** One page of a list, page number from the query's start (from 1), size from count (10). */
    public static JsonObject page(Req r, List<?> all) {
        Integer st = r.qi("start");
        Integer ct = r.qi("count");
        int start = st == null || st < 1 ? 1 : st;
        int count = ct == null || ct < 1 ? 10 : ct;
        int from = Math.min(all.size(), (start - 1) * count);
        List<?> data = all.subList(from, Math.min(all.size(), from + count));
        return o("total", all.size(), "count", data.size(), "start", start, "data", new ArrayList<>(data));
    }

    /** The whole list as one page. */
    public static JsonObject list(List<?> all) {
        return o("total", all.size(), "count", all.size(), "start", 1, "data", all);
    }

    // ---- I/O ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static List<Part> multipart(byte[] raw, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delim, start);
            if (headEnd < 0 || next < 0) break;
            Part p = new Part();
            Map<String, String> hs = new LinkedHashMap<>();
            for (String line : new String(raw, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) hs.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
            }
            String cd = hs.getOrDefault("content-disposition", "");
            p.name = param(cd, "name");
            p.filename = param(cd, "filename");
            p.type = hs.get("content-type");
            int end = next - 2;
            p.data = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String s : header.split(";")) {
            s = s.trim();
            if (s.startsWith(key + "=")) return s.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
