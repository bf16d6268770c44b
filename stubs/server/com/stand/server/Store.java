// Stand-in for the app's backend: the data (loaded from stubs/server/data.json) and what is posted
// to it (sessions, SMS codes, orders, records, comments...), kept in memory for the server's run.
package com.stand.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final long SMS_TTL_MS = 5 * 60 * 1000L;
    static final long SMS_INTERVAL_MS = 30 * 1000L;
    static final int SMS_FREE_SENDS = 3;
    static final int SMS_MAX_MISSES = 5;

    final JsonObject db;
    final String secret = UUID.randomUUID().toString();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Set<String> replaced = new HashSet<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Integer> smsSends = new HashMap<>();
    private final Map<String, Integer> captchaFor = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> smsTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    static final class Sms {
        final String code;
        final int type;
        final long sentAt;
        int misses;

        Sms(String code, int type, long sentAt) {
            this.code = code;
            this.type = type;
            this.sentAt = sentAt;
        }
    }

    private Store(JsonObject db) {
        this.db = db;
        for (String name : new String[]{"orders", "subs", "favors", "likes", "userExams", "playRecords",
                "userStages", "practices", "comments", "noticeReads", "tracks", "heartbeats", "statistics"}) {
            if (!db.has(name)) {
                db.add(name, new JsonArray());
            }
        }
    }

    static Store load(Path file) throws IOException {
        return new Store(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---- collections ----

    JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject find(String name, String idField, long id) {
        for (JsonObject o : list(name)) {
            if (o.has(idField) && o.get(idField).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject get(String name, String idField, long id, int ret, String msg) {
        JsonObject o = find(name, idField, id);
        if (o == null) {
            throw new StandInServer.Fail(ret, msg);
        }
        return o;
    }

    long nextId(String name, String idField) {
        long max = 0;
        for (JsonObject o : list(name)) {
            if (o.has(idField)) {
                max = Math.max(max, o.get(idField).getAsLong());
            }
        }
        return max + 1;
    }

    boolean remove(String name, Predicate<JsonObject> p) {
        JsonArray a = arr(name);
        boolean removed = false;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    // ---- json helpers ----

    /** Builds an object from key, value pairs; values go through Gson unless they are JsonElements. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject copy(JsonObject src) {
        return src.deepCopy();
    }

    static long lng(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean contains(JsonObject o, String arrayField, long v) {
        if (!o.has(arrayField)) {
            return false;
        }
        for (JsonElement e : o.getAsJsonArray(arrayField)) {
            if (e.getAsLong() == v) {
                return true;
            }
        }
        return false;
    }

    static List<Long> ids(JsonObject o, String arrayField) {
        List<Long> out = new ArrayList<>();
        if (o.has(arrayField)) {
            for (JsonElement e : o.getAsJsonArray(arrayField)) {
                out.add(e.getAsLong());
            }
        }
        return out;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** {totalCount, hasMore, dataList} for offset/count paging; count <= 0 means all. */
    static JsonObject page(List<? extends JsonElement> all, long offset, long count) {
        JsonArray page = new JsonArray();
        long end = count <= 0 ? all.size() : Math.min(all.size(), offset + count);
        for (long i = Math.max(0, offset); i < end; i++) {
            page.add(all.get((int) i));
        }
        return o("totalCount", all.size(), "hasMore", end < all.size(), "dataList", page);
    }

    static JsonObject feedItem(int type, JsonElement item) {
        return o("type", type, "item", item);
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String sign(String text) {
        return sha256(secret + "|" + text).substring(0, 24);
    }

    // ---- users and sessions ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : list("users")) {
            if (str(u, "mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    JsonObject user(long uid) {
        return find("users", "uid", uid);
    }

    /** Opens a session for the user; an older session of the same user is replaced (logged in elsewhere). */
    String openSession(long uid) {
        sessions.entrySet().removeIf(e -> {
            if (e.getValue() == uid) {
                replaced.add(e.getKey());
                return true;
            }
            return false;
        });
        String coid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(coid, uid);
        return coid;
    }

    void closeSession(String coid) {
        if (coid != null) {
            sessions.remove(coid);
        }
    }

    JsonObject sessionUser(String coid) {
        Long uid = coid == null ? null : sessions.get(coid);
        return uid == null ? null : user(uid);
    }

    boolean wasReplaced(String coid) {
        return coid != null && replaced.contains(coid);
    }

    static boolean vipActive(JsonObject user) {
        if (user == null || !user.has("vip")) {
            return false;
        }
        JsonObject vip = user.getAsJsonObject("vip");
        return lng(vip, "type") > 0 && lng(vip, "status") == 1 && lng(vip, "timeExpire") > System.currentTimeMillis();
    }

    // ---- SMS codes and captcha ----

    /** Issues a code for (mobile, type); -2304 if an unused one was sent too recently, -2302 after 3 unused sends (until a captcha or a right code). */
    String issueSms(String mobile, int type) {
        Sms last = sms.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < SMS_INTERVAL_MS) {
            throw new StandInServer.Fail(-2304, "发送间隔太短,请稍后重试");
        }
        int sends = smsSends.getOrDefault(mobile, 0);
        if (sends >= SMS_FREE_SENDS) {
            captchaFor.put(mobile, type);
            throw new StandInServer.Fail(-2302, "需要图形验证码");
        }
        smsSends.put(mobile, sends + 1);
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        sms.put(mobile, new Sms(code, type, now));
        // The code is only printed to standard output, not sent as a text message, so a test or a
        // person has to read it from the server's log.
        System.out.println("SMS code for " + mobile + ": " + code);
        System.out.flush();
        return code;
    }

    /** Checks and uses up the code sent to mobile (type < 0: any type). */
    void checkSms(String mobile, int type, String code) {
        Sms s = sms.get(mobile);
        if (s == null || (type >= 0 && s.type != type)) {
            throw new StandInServer.Fail(-2300, "请先获取验证码");
        }
        if (System.currentTimeMillis() - s.sentAt > SMS_TTL_MS) {
            sms.remove(mobile);
            throw new StandInServer.Fail(-2300, "验证码已过期");
        }
        if (!s.code.equals(code == null ? "" : code.trim())) {
            if (++s.misses >= SMS_MAX_MISSES) {
                sms.remove(mobile);
            }
            throw new StandInServer.Fail(-2301, "验证码错误");
        }
        sms.remove(mobile);
        smsSends.remove(mobile);
    }

    Sms lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** A passed captcha issues the code that was held back for it (log-in's type when none was). */
    void captchaPassed(String mobile) {
        smsSends.remove(mobile);
        sms.remove(mobile);
        Integer type = captchaFor.remove(mobile);
        issueSms(mobile, type == null ? 6 : type);
    }

    // ---- purchases and access ----

    boolean bought(long uid, long courseId) {
        for (JsonObject o : list("orders")) {
            if (lng(o, "uid") == uid && lng(o, "courseId") == courseId && "paid".equals(str(o, "status"))) {
                return true;
            }
        }
        return false;
    }

    /** For tests only: records a paid order, as a finished payment would. The data holds none. */
    public synchronized void markBought(long uid, long courseId) {
        arr("orders").add(o("orderNo", "T" + System.nanoTime(), "uid", uid, "courseId", courseId, "status", "paid",
                "createTime", System.currentTimeMillis()));
    }

    /** Free courses play (VIP ones for an active VIP); paid ones once bought; trial lessons always. */
    boolean canPlayLesson(JsonObject user, JsonObject lesson) {
        JsonObject course = find("courses", "courseId", lng(lesson, "courseId"));
        if (course == null) {
            return false;
        }
        if (lng(lesson, "isTry") == 1) {
            return true;
        }
        return canPlayCourse(user, course);
    }

    boolean canPlayCourse(JsonObject user, JsonObject course) {
        if (lng(course, "isFree") == 1) {
            return lng(course, "isVip") == 0 || vipActive(user);
        }
        return user != null && bought(lng(user, "uid"), lng(course, "courseId"));
    }

    /** Free books play (VIP ones for an active VIP); paid books are for active VIPs. */
    boolean canPlayBook(JsonObject user, JsonObject book) {
        if (lng(book, "isFree") == 1) {
            return lng(book, "isVip") == 0 || vipActive(user);
        }
        return lng(book, "isVip") == 1 && vipActive(user);
    }

    static JsonPrimitive num(long v) {
        return new JsonPrimitive(v);
    }
}
