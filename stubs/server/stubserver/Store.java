// Stand-in backend (stubs/server): replaces the app's REST server, which can't be had here; in-memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;

/** The stand-in backend's state, all in memory; fields are public so tests can read and adjust it. */
public class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public long id;
        public String key, lname, uname, avatar, signature, email, mobile, area, birthday, date;
        public Integer sex;
        public boolean vip;
        public String password, payPassword, imUid, imPwd, inviteCode;
        public Long invitedBy;
        public Map<String, String> imNotice = new HashMap<>();
        public Map<Integer, List<Integer>> categories = new HashMap<>();
    }

    public static class Adviser {
        public long id; // the adviser's user id
        public String name, street, area, orgcode, idcard, summary = "", signature, createTime, feeTime, feeBeginTime, feeValidTime;
        public int group, feeType, status;
        public List<Attach> images = new ArrayList<>();
        public JsonObject auth;
    }

    public static class Domain {
        public long id, adviserId;
        public int category, level, status;
        public Integer applyLevel;
        public String summary, remark, createTime;
        public JsonObject certificate;
    }

    public static class Price {
        public int price_type;
        public Float price;
        public Integer segment, deposit;
    }

    public static class Service {
        public long id, adviserId, domainId;
        public Long questionId;
        public String title, summary, questionDirectAnswer, createTime, modifyTime;
        public Boolean questionDirect;
        public Integer priceType;
        public List<Price> prices = new ArrayList<>();
        public int sold;
        public boolean deleted;
    }

    public static class Question {
        public long id, userId;
        public int type, category, status;
        public String title, content, limitArea, time, deadline;
        public float price;
        public boolean reserve;
        public Integer limitLevel, limitGood, limitBad;
        public Boolean limitVip;
        public List<Attach> attachs = new ArrayList<>();
        public List<JsonObject> children = new ArrayList<>();
        public int seen;
        public Trade reward;
        public Set<Long> hiddenFor = new HashSet<>();
    }

    public static class Answer {
        public long id, questionId, userId;
        public String content, time;
        public Long serviceId;
        public boolean adopt, deleted;
        public Set<Long> praisers = new HashSet<>();
    }

    public static class Order {
        public long id, userId, adviserId, moduleId;
        public String module, title, describe, categoryName, time, startTime, endTime, appraiseContent;
        public int priceType, quantity, category, status, payType;
        public float price, amount;
        public Integer appraise, segment;
        public Float deposit;
    }

    public static class Trade {
        public long id, userId;
        public int type, status;
        public float money;
        public String memo, time, header, title;
    }

    public static class Card {
        public long id, userId;
        public String no, name;
        public int type;
    }

    public static class Coin {
        public long userId;
        public String time, memo;
        public int coin, score;
    }

    /** JSON keys as field names; transient parts stay on the server. */
    public static class Attach {
        public long id;
        public String mime, name, url, module_id, module, time;
        public int width, height;
        public transient byte[] data;
        public transient long owner;
    }

    public static class Article {
        public long id, userId;
        public int year, no, total, mark, category, type, status;
        public String time, title, summary, content, link;
        public Attach image;
        public List<Attach> attachs = new ArrayList<>();
        public int views;
        public Set<Long> praisers = new HashSet<>();
    }

    public static class Issue {
        public int year, no, total;
        public String title, time;
        public Attach image;
    }

    public static class Discuss {
        public long id, articleId, userId;
        public Long replyUserId;
        public String content, time;
        public Set<Long> praisers = new HashSet<>();
    }

    public static class Notice {
        public long id, userId;
        public int category, type;
        public String title, summary, content, startTime, endTime;
        public Attach image;
    }

    public static class Message {
        public long id, userId;
        public int type;
        public String title, content, module, moduleId, time;
        public boolean read;
    }

    public static class Appraisal {
        public long id, orderId, adviserId, userId;
        public int appraise;
        public String content, time;
    }

    /** A personal adviser bought by a user: a period and/or a number of consultations/minutes. */
    public static class Relation {
        public long userId, adviserId;
        public String start, end, time;
        public Integer number, minute;
    }

    public static class Reserve {
        public long userId, adviserId;
        public String time;
    }

    public static class Sms {
        public String code;
        public LocalDateTime time;
    }

    public final JsonObject ref;
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Adviser> advisers = new LinkedHashMap<>();
    public final Map<Long, Domain> domains = new LinkedHashMap<>();
    public final Map<Long, Service> services = new LinkedHashMap<>();
    public final Map<Long, Question> questions = new LinkedHashMap<>();
    public final Map<Long, Answer> answers = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<Long, Trade> records = new LinkedHashMap<>();
    public final Map<Long, Card> cards = new LinkedHashMap<>();
    public final Map<Long, Attach> attaches = new LinkedHashMap<>();
    public final Map<Long, Article> articles = new LinkedHashMap<>();
    public final Map<Long, Discuss> discusses = new LinkedHashMap<>();
    public final Map<Long, Notice> notices = new LinkedHashMap<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final Map<Long, Appraisal> appraisals = new LinkedHashMap<>();
    public final List<Issue> issues = new ArrayList<>();
    public final List<Relation> relations = new ArrayList<>();
    public final List<Reserve> reserves = new ArrayList<>();
    public final List<Coin> coins = new ArrayList<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** "mobile|type" -> the last code sent. */
    public final Map<String, Sms> sms = new HashMap<>();
    /** access token -> user id; refresh token -> user id. */
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<String, Long> refreshTokens = new HashMap<>();
    /** "oauthType|code" -> user id. */
    public final Map<String, Long> oauth = new HashMap<>();
    /** "what|userId" -> when a step verified by SMS was passed (pay password reset, mobile change). */
    public final Map<String, LocalDateTime> verified = new HashMap<>();
    final Map<Integer, String> categoryNames = new HashMap<>();
    final Map<Integer, Integer> categoryParents = new HashMap<>();
    final Map<Integer, String> areaNames = new HashMap<>();
    final Map<Integer, String> journalCategoryNames = new HashMap<>();
    final Map<Integer, Integer> journalCategoryParents = new HashMap<>();
    final Map<String, Attach> configImages = new LinkedHashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    public Store() {
        ref = new JsonParser().parse(new InputStreamReader(Store.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        collect(ref.getAsJsonArray("categories"), categoryNames, categoryParents, null);
        collect(ref.getAsJsonArray("areas"), areaNames, new HashMap<>(), null);
        for (JsonElement e : ref.getAsJsonArray("journal_categories")) {
            JsonObject c = e.getAsJsonObject();
            journalCategoryNames.put(c.get("id").getAsInt(), c.get("name").getAsString());
            for (JsonElement x : c.getAsJsonArray("children")) {
                journalCategoryNames.put(x.getAsJsonObject().get("id").getAsInt(), x.getAsJsonObject().get("name").getAsString());
                journalCategoryParents.put(x.getAsJsonObject().get("id").getAsInt(), c.get("id").getAsInt());
            }
        }
        JsonObject cfg = ref.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : cfg.getAsJsonObject("images").entrySet())
            configImages.put(e.getKey(), image(e.getValue().getAsString(), e.getKey().equals("AppStartImage") ? 360 : 96,
                    e.getKey().equals("AppStartImage") ? 640 : 96, e.getKey()));
        for (JsonElement e : ref.getAsJsonArray("issues")) {
            JsonObject j = e.getAsJsonObject();
            Issue i = new Issue();
            i.year = j.get("year").getAsInt();
            i.no = j.get("no").getAsInt();
            i.total = j.get("total").getAsInt();
            i.title = j.get("title").getAsString();
            i.time = ago(j.get("days_ago").getAsInt());
            i.image = image(j.get("color").getAsString(), 240, 320, "cover");
            issues.add(i);
        }
        for (JsonElement e : ref.getAsJsonArray("articles")) {
            JsonObject j = e.getAsJsonObject();
            Article a = new Article();
            a.id = id("article");
            a.title = j.get("title").getAsString();
            a.summary = j.get("summary").getAsString();
            a.content = j.get("content").getAsString();
            a.category = j.get("category").getAsInt();
            a.year = j.has("year") ? j.get("year").getAsInt() : 0;
            a.no = j.has("no") ? j.get("no").getAsInt() : 0;
            for (Issue i : issues) if (i.year == a.year && i.no == a.no) a.total = i.total;
            a.mark = j.has("mark") ? j.get("mark").getAsInt() : 0;
            a.time = ago(j.get("days_ago").getAsInt());
            a.type = 1;
            a.status = a.year > 0 ? 6 : 2;
            a.image = image(j.get("color").getAsString(), 320, 180, "article");
            articles.put(a.id, a);
        }
        for (JsonElement e : ref.getAsJsonArray("notices")) {
            JsonObject j = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = id("article"); // the app opens a notice in the article screen by its id, so the two never share one
            n.category = j.get("category").getAsInt();
            n.type = j.get("type").getAsInt();
            n.title = j.get("title").getAsString();
            n.summary = j.get("summary").getAsString();
            n.content = j.has("content") ? j.get("content").getAsString() : null;
            n.userId = j.has("user_id") ? j.get("user_id").getAsLong() : 0;
            n.startTime = ago(30);
            n.endTime = LocalDateTime.now().plusYears(1).format(TIME);
            n.image = image(j.get("color").getAsString(), 640, 240, "notice");
            notices.put(n.id, n);
        }
    }

    private static void collect(JsonArray a, Map<Integer, String> names, Map<Integer, Integer> parents, Integer parent) {
        if (a == null) return;
        for (JsonElement e : a) {
            int code = e.getAsJsonObject().get("code").getAsInt();
            names.put(code, e.getAsJsonObject().get("name").getAsString());
            if (parent != null) parents.put(code, parent);
            collect(e.getAsJsonObject().getAsJsonArray("children"), names, parents, code);
        }
    }

    // ---- helpers for tests ----

    /** The last SMS code sent to mobile for type (v_mobile_reg, v_mobile_repwd, ...), or null. */
    public synchronized String smsCode(String mobile, String type) {
        Sms s = sms.get(mobile + "|" + type);
        return s == null ? null : s.code;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    /** AesHelper's scheme: key and IV = ASCII of md5hex(keyStr)[8,24], AES/CBC/PKCS5, upper hex. */
    public static String encrypt(String plain, String keyStr) {
        try {
            return hex(cipher(Cipher.ENCRYPT_MODE, keyStr).doFinal(plain.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String hexText, String keyStr) {
        try {
            byte[] b = new byte[hexText.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE, keyStr).doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(400, "密码格式错误");
        }
    }

    private static Cipher cipher(int mode, String keyStr) throws Exception {
        byte[] k = md5(keyStr).substring(8, 24).getBytes(StandardCharsets.US_ASCII);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    // ---- ids, times, reference data ----

    long id(String kind) {
        long n = ids.getOrDefault(kind, 0L) + 1;
        ids.put(kind, n);
        return n;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String ago(int days) {
        return LocalDateTime.now().minusDays(days).format(TIME);
    }

    static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, TIME);
    }

    public String categoryName(int code) {
        return categoryNames.get(code);
    }

    /** The first-level category of a category code. */
    /** Whether code is filter or lies under it. */
    boolean inCategory(int code, int filter) {
        for (Integer c = code; c != null; c = categoryParents.get(c)) if (c == filter) return true;
        return false;
    }

    int topCategory(int code) {
        while (categoryParents.containsKey(code)) code = categoryParents.get(code);
        return code;
    }

    /** "prov-city-area" codes to "广东 深圳市 南山区". */
    public String areaName(String codes) {
        if (codes == null || codes.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String c : codes.split("-")) {
            try {
                String n = areaNames.get(Integer.parseInt(c.trim()));
                if (n != null && sb.indexOf(n) < 0) sb.append(sb.length() > 0 ? " " : "").append(n);
            } catch (NumberFormatException ignored) {
            }
        }
        return sb.toString();
    }

    int questionHours(int type) {
        return ref.getAsJsonObject("question_hours").get(String.valueOf(type)).getAsInt();
    }

    String fee(String name) {
        return ref.getAsJsonObject("config").getAsJsonObject("fees").get(name).getAsString();
    }

    /** A generated one-colour PNG kept as an attachment. */
    Attach image(String rgb, int w, int h, String module) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return attach(bo.toByteArray(), module + ".png", "image/png", module, "0", 0);
    }

    Attach attach(byte[] data, String name, String mime, String module, String moduleId, long owner) {
        Attach a = new Attach();
        a.id = id("attach");
        a.data = data;
        a.name = name;
        a.mime = mime;
        a.module = module;
        a.module_id = moduleId;
        a.owner = owner;
        a.time = now();
        String ext = mime.equals("image/png") ? "png" : mime.equals("image/gif") ? "gif" : mime.startsWith("image/") ? "jpg" : "bin";
        a.url = "/attach/" + a.id + "." + ext;
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null) {
                a.width = img.getWidth();
                a.height = img.getHeight();
            }
        } catch (Exception ignored) {
        }
        attaches.put(a.id, a);
        return a;
    }

    // ---- money ----

    /** A wallet record. Completed (2) records count fully, pending (1) ones only when they take money out. */
    Trade record(long userId, int type, int status, double money, String memo, String header, String title) {
        Trade r = new Trade();
        r.id = id("record");
        r.userId = userId;
        r.type = type;
        r.status = status;
        r.money = (float) (Math.round(money * 100) / 100.0);
        r.memo = memo;
        r.header = header;
        r.title = title;
        r.time = now();
        records.put(r.id, r);
        if (status == 2 || money < 0)
            notify(userId, 2, money >= 0 ? "账户入账" : "账户支出", memo + String.format("，金额%.2f晓币", money), "PageUserFinanceDetail", String.valueOf(r.id));
        return r;
    }

    public synchronized double balance(long userId) {
        double b = 0;
        for (Trade r : records.values())
            if (r.userId == userId && (r.status == 2 || r.status == 1 && r.money < 0)) b += r.money;
        return Math.round(b * 100) / 100.0;
    }

    public synchronized double frozen(long userId) {
        double b = 0;
        for (Trade r : records.values()) if (r.userId == userId && r.status == 1 && r.money < 0) b -= r.money;
        return Math.round(b * 100) / 100.0;
    }

    void requireBalance(long userId, double amount) {
        if (balance(userId) + 1e-6 < amount) throw new ApiError(400, "账户余额不足");
    }

    void coin(long userId, int coin, int score, String memo) {
        Coin c = new Coin();
        c.userId = userId;
        c.coin = coin;
        c.score = score;
        c.memo = memo;
        c.time = now();
        coins.add(c);
    }

    void notify(long userId, int type, String title, String content, String module, String moduleId) {
        Message m = new Message();
        m.id = id("message");
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.module = module;
        m.moduleId = moduleId;
        m.time = now();
        messages.put(m.id, m);
    }

    // ---- lifecycle ----

    /** Closes questions whose time ran out: free and customize ones close, charge ones end unadopted and refund. */
    void sweep() {
        String now = now();
        for (Question q : questions.values()) {
            if (q.status != 2 || q.deadline == null || q.deadline.compareTo(now) > 0) continue;
            q.status = q.type == 2 ? 4 : 9;
            refund(q);
        }
    }

    void refund(Question q) {
        if (q.reward != null && q.reward.status == 1) {
            q.reward.status = 4;
            notify(q.userId, 3, "悬赏已退回", "问题“" + q.title + "”的悬赏已退回账户", "PageQuestionRewardUserDetail", String.valueOf(q.id));
        }
    }

    boolean reserved(long userId, long adviserId) {
        for (Reserve r : reserves) if (r.userId == userId && r.adviserId == adviserId) return true;
        return false;
    }

    /** 2 while the period runs or consultations/minutes are left, else 9 (expired). */
    int status(Relation r) {
        boolean active = r.end != null && r.end.compareTo(now()) > 0 || r.number != null && r.number > 0 || r.minute != null && r.minute > 0;
        return active ? 2 : 9;
    }

    Relation relation(long userId, long adviserId) {
        for (Relation r : relations) if (r.userId == userId && r.adviserId == adviserId) return r;
        return null;
    }

    boolean validFee(Adviser a) {
        return a != null && a.feeType != 3 && a.feeValidTime != null && a.feeValidTime.compareTo(now()) > 0;
    }

    int level(Adviser a) {
        int level = 0;
        for (Domain d : domains.values()) if (d.adviserId == a.id && d.status == 2) level = Math.max(level, d.level);
        return level;
    }

    List<Domain> domainsOf(long adviserId) {
        List<Domain> l = new ArrayList<>();
        for (Domain d : domains.values()) if (d.adviserId == adviserId && d.status != -1) l.add(d);
        return l;
    }

    List<Answer> answersOf(Question q) {
        List<Answer> l = new ArrayList<>();
        for (Answer a : answers.values()) if (a.questionId == q.id && !a.deleted) l.add(a);
        return l;
    }

    Answer answerBy(Question q, long userId) {
        for (Answer a : answersOf(q)) if (a.userId == userId) return a;
        return null;
    }
}
