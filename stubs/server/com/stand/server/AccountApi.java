// Stand-in for the app's backend: log-in (SMS code, password), captcha, the user's profile,
// enterprises and learning stages, avatar upload, version check, heartbeat, user tracking, statistics.
package com.stand.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stand.server.StandInServer.Call;
import com.stand.server.StandInServer.Fail;
import com.stand.server.StandInServer.Flat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.stand.server.Store.lng;
import static com.stand.server.Store.o;
import static com.stand.server.Store.str;

/**
 * Registers account routes on StandInServer and answers them from the shared Store: handlers read
 * parameters through Call, reject bad input by throwing Fail with a code and message, and return
 * JSON, an HTML Reply, a Flat object or null. validateSmsCode, or a log-in of a user without a
 * password, stores a token in smsTokens that modifyPwd and modifyMobile match against the number
 * and then remove. login opens a session and sets the COID cookie, and logout closes it and
 * expires the cookie. Multipart uploads are split by hand, and the tracks and statistics lists
 * keep their newest 1000 and 200 entries.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StandInServer s) {
        s.route("/api/comm/v1/sendSmsCode", AccountApi::sendSmsCode);
        s.route("/__test/sms", AccountApi::testSms);
        s.route("/__test/captcha", c -> o("codeId", c.need("codeId"), "captcha", c.store.captchas.get(c.need("codeId"))));
        s.route("/api/comm/v1/validateSmsCode", AccountApi::validateSmsCode);
        s.route("/api/passport/v1/getCaptcha", AccountApi::getCaptcha);
        s.route("/api/passport/v1/validateCaptcha", AccountApi::validateCaptcha);
        s.route("/api/passport/v1/fastLogin", AccountApi::fastLogin);
        s.route("/api/passport/v1/pwdLogin", AccountApi::pwdLogin);
        s.route("/api/passport/v1/modifyPwd", AccountApi::modifyPwd);
        s.route("/api/passport/v1/logout", AccountApi::logout);
        s.route("/api/my/v1/info", c -> userInfo(c, c.user()));
        s.route("/api/my/v1/modifyUserInfo", AccountApi::modifyUserInfo);
        s.route("/api/my/v1/modifyMobile", AccountApi::modifyMobile);
        s.route("/api/my/v1/switchEnterprise", AccountApi::switchEnterprise);
        s.route("/api/my/v1/updateAvatar", AccountApi::updateAvatar);
        s.route("/api/comm/v1/uploadPic", AccountApi::uploadPic);
        s.route("/api/course/v1/learningStages", AccountApi::learningStages);
        s.route("/api/my/v1/boundLearningStagesUser", AccountApi::bindStage);
        s.route("/v1/mobile/version", AccountApi::version);
        s.route("/api/config/v1/query", c -> {
            JsonObject cfg = c.store.db.getAsJsonObject("config").deepCopy();
            cfg.addProperty("trialVipUrl", c.base + str(cfg, "trialVipUrl"));
            return cfg;
        });
        s.route("/m/agreement/register", c -> page("用户注册协议", "<p>使用本应用即表示你同意遵守企业的学习管理规定，并妥善保管账号。</p>"));
        s.route("/m/vip/trial", c -> page("会员试用", "<p>请联系企业管理员开通会员试用。</p>"));
        s.route("/m/feedback/info", AccountApi::feedback);
        s.route("/campus-monitor-report/heartbeat", AccountApi::heartbeat);
        s.route("/campus-monitor-report/report", AccountApi::track);
        s.route("/statistic/log", AccountApi::statistic);
    }

    static String checkMobile(Call c, String key) {
        String mobile = c.s(key);
        if (mobile == null || mobile.trim().isEmpty()) {
            throw new Fail(-2320, "请输入手机号");
        }
        mobile = mobile.trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(-1001, "手机号格式错误");
        }
        return mobile;
    }

    /** smsType 6 log-in, 4 password reset: the number must belong to a user; 5 (phone change) goes to the old and the new number. */
    static Object sendSmsCode(Call c) {
        String mobile = checkMobile(c, "mobile");
        int type = c.i("smsType", c.i("type", 6));
        if ((type == 4 || type == 6) && c.store.userByMobile(mobile) == null) {
            throw new Fail(-2322, "该手机号未开通学习账号");
        }
        c.store.issueSms(mobile, type);
        return null;
    }

    /** Dev only: the last code sent to a phone, so tests and the launcher can read it. */
    static Object testSms(Call c) {
        String mobile = c.s("phone") != null ? c.s("phone") : c.need("mobile");
        Store.Sms sms = c.store.lastSms(mobile);
        if (sms == null) {
            throw new Fail(-1, "没有发给该号码的验证码");
        }
        return o("mobile", mobile, "code", sms.code, "smsType", sms.type, "sentAt", sms.sentAt);
    }

    static Object validateSmsCode(Call c) {
        String mobile = checkMobile(c, "mobile");
        int type = c.i("smsType", -1);
        c.store.checkSms(mobile, type, c.s("smscode"));
        String token = UUID.randomUUID().toString().replace("-", "");
        c.store.smsTokens.put(token, mobile + "#" + type);
        return o("token", token);
    }

    static Object getCaptcha(Call c) {
        String codeId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        String text = String.format("%04d", Store.RANDOM.nextInt(10000));
        c.store.captchas.put(codeId, text);
        return o("codeId", codeId, "captchaUrl", c.base + "/captcha/" + codeId + ".png");
    }

    static Object validateCaptcha(Call c) {
        String mobile = checkMobile(c, "mobile");
        String codeId = c.need("codeId");
        String text = c.store.captchas.remove(codeId);
        if (text == null) {
            throw new Fail(-1, "图形验证码已失效");
        }
        if (!text.equals(c.need("captcha"))) {
            throw new Fail(-2300, "图形验证码错误");
        }
        c.store.captchaPassed(mobile);
        return null;
    }

    static Object fastLogin(Call c) {
        String mobile = checkMobile(c, "passport");
        JsonObject user = c.store.userByMobile(mobile);
        if (user == null) {
            throw new Fail(-2322, "该手机号未开通学习账号");
        }
        c.store.checkSms(mobile, 6, c.s("smscode"));
        return login(c, user);
    }

    static Object pwdLogin(Call c) {
        String mobile = checkMobile(c, "passport");
        JsonObject user = c.store.userByMobile(mobile);
        String pwd = c.s("password");
        if (user == null || str(user, "password").isEmpty() || !str(user, "password").equals(pwd)) {
            throw new Fail(-2310, "用户名或密码错误");
        }
        return login(c, user);
    }

    static Object login(Call c, JsonObject user) {
        String coid = c.store.openSession(lng(user, "uid"));
        c.setCookies.add("COID=" + coid + "; Path=/; HttpOnly");
        JsonObject info = userInfo(c, user);
        if (str(user, "password").isEmpty()) {
            // pwdStatus 2: the app opens the set-password page, whose modifyPwd takes this token
            String token = UUID.randomUUID().toString().replace("-", "");
            c.store.smsTokens.put(token, str(user, "mobile") + "#6");
            info.addProperty("token", token);
        }
        return info;
    }

    static Object logout(Call c) {
        c.store.closeSession(c.coid());
        c.setCookies.add("COID=; Path=/; Max-Age=0");
        return null;
    }

    /** modifyPwd: the token comes from validateSmsCode for the same number, or from the log-in of a user without a password. */
    static Object modifyPwd(Call c) {
        String mobile = checkMobile(c, "passport");
        String owner = c.store.smsTokens.get(c.need("token"));
        if (owner == null || !owner.startsWith(mobile + "#")) {
            throw new Fail(-1, "验证已失效，请重新获取验证码");
        }
        String pwd = c.need("newPwd");
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw new Fail(-1, "密码需为6到16位");
        }
        JsonObject user = c.store.userByMobile(mobile);
        if (user == null) {
            throw new Fail(-2322, "该手机号未开通学习账号");
        }
        c.store.smsTokens.remove(c.s("token"));
        user.addProperty("password", pwd);
        return null;
    }

    static Object modifyMobile(Call c) {
        JsonObject user = c.user();
        String origin = checkMobile(c, "originMobile");
        String fresh = checkMobile(c, "newMobile");
        if (!origin.equals(str(user, "mobile"))) {
            throw new Fail(-1, "原手机号不正确");
        }
        String owner = c.store.smsTokens.get(c.need("token"));
        if (owner == null || !owner.startsWith(origin + "#")) {
            throw new Fail(-1, "验证已失效，请重新获取验证码");
        }
        if (c.store.userByMobile(fresh) != null) {
            throw new Fail(-1, "该手机号已被使用");
        }
        c.store.checkSms(fresh, -1, c.s("smscode"));
        c.store.smsTokens.remove(c.s("token"));
        user.addProperty("mobile", fresh);
        return null;
    }

    static Object modifyUserInfo(Call c) {
        JsonObject user = c.user();
        if (c.s("empName") != null) {
            String name = c.s("empName").trim();
            if (name.isEmpty() || name.length() > 20) {
                throw new Fail(-1, "姓名需为1到20个字");
            }
            user.addProperty("empName", name);
        }
        if (c.s("gender") != null) {
            int g = c.i("gender", 0);
            if (g < 0 || g > 2) {
                throw new Fail(-1, "性别不正确");
            }
            user.addProperty("gender", g);
        }
        if (c.s("remark") != null) {
            user.addProperty("remark", c.s("remark"));
        }
        return userInfo(c, user);
    }

    static JsonObject enterprise(Call c, JsonObject e) {
        long id = lng(e, "enterpriseId");
        JsonArray covers = new JsonArray();
        covers.add(c.base + "/img/bigEnterprise/" + id + ".png");
        return o("enterpriseId", id, "name", str(e, "name"), "simpleName", str(e, "simpleName"),
                "logo", c.base + "/img/enterprise/" + id + ".png", "covers", covers);
    }

    static Object switchEnterprise(Call c) {
        JsonObject user = c.user();
        long id = c.needLong("enterpriseId");
        JsonObject e = c.store.find("enterprises", "enterpriseId", id);
        if (e == null || !Store.contains(user, "enterpriseIds", id)) {
            throw new Fail(-2014, "企业信息不存在");
        }
        user.addProperty("enterpriseId", id);
        return enterprise(c, e);
    }

    static String stageName(Store store, long id) {
        for (JsonObject first : store.list("learningStages")) {
            for (JsonElement sec : first.getAsJsonArray("secLearningStages")) {
                if (lng(sec.getAsJsonObject(), "learningStagesId") == id) {
                    return str(sec.getAsJsonObject(), "learningStagesName");
                }
            }
        }
        return null;
    }

    static long firstStageOf(Store store, long id) {
        for (JsonObject first : store.list("learningStages")) {
            for (JsonElement sec : first.getAsJsonArray("secLearningStages")) {
                if (lng(sec.getAsJsonObject(), "learningStagesId") == id) {
                    return lng(first, "learningStagesId");
                }
            }
        }
        return 0;
    }

    /** UserInfo as the app reads it. */
    static JsonObject userInfo(Call c, JsonObject u) {
        long uid = lng(u, "uid");
        JsonObject ent = c.store.find("enterprises", "enterpriseId", lng(u, "enterpriseId"));
        JsonArray list = new JsonArray();
        for (long id : Store.ids(u, "enterpriseIds")) {
            JsonObject e = c.store.find("enterprises", "enterpriseId", id);
            if (e != null) {
                list.add(o("enterpriseId", id, "name", str(e, "name"), "simpleName", str(e, "simpleName")));
            }
        }
        long stage = lng(u, "learningStagesId");
        String avatar = c.store.uploads.containsKey("avatar/" + uid)
                ? c.base + "/img/avatar/" + uid + ".png?v=" + c.store.uploads.get("avatar/" + uid).length
                : c.base + "/img/avatar/" + uid + ".png";
        return o("uid", uid, "enterpriseId", lng(u, "enterpriseId"),
                "enterpriseName", ent == null ? "" : str(ent, "name"),
                "enterpriseSimpleName", ent == null ? "" : str(ent, "simpleName"),
                "enterpriseList", list, "avatar", avatar, "realName", str(u, "realName"), "empName", str(u, "empName"),
                "gender", lng(u, "gender"), "remark", str(u, "remark"), "mobile", str(u, "mobile"),
                "pwdStatus", str(u, "password").isEmpty() ? 2 : 1, "isAdmin", lng(u, "isAdmin"),
                "learningStagesId", stage, "learningStagesName", stageName(c.store, stage),
                "firstLearningStagesId", firstStageOf(c.store, stage),
                "vip", u.get("vip"), "depts", u.get("depts"));
    }

    static Object learningStages(Call c) {
        JsonObject user = c.userOrNull();
        long def = c.store.db.get("defaultLearningStagesId").getAsLong();
        long chosen = user != null && lng(user, "learningStagesId") > 0 ? lng(user, "learningStagesId") : def;
        JsonArray firsts = new JsonArray();
        for (JsonObject first : c.store.list("learningStages")) {
            JsonArray secs = new JsonArray();
            boolean selected = false;
            for (JsonElement e : first.getAsJsonArray("secLearningStages")) {
                JsonObject sec = e.getAsJsonObject();
                boolean sub = lng(sec, "learningStagesId") == chosen;
                selected |= sub;
                secs.add(o("isSubSelected", sub ? 1 : 0, "learningStagesId", lng(sec, "learningStagesId"),
                        "learningStagesName", str(sec, "learningStagesName"), "isVisible", 1));
            }
            firsts.add(o("isSelected", selected ? 1 : 0, "learningStagesId", lng(first, "learningStagesId"),
                    "learningStagesName", str(first, "learningStagesName"), "secLearningStages", secs));
        }
        return o("defaultLearningStagesId", def, "firstLearningStages", firsts);
    }

    static Object bindStage(Call c) {
        JsonObject user = c.user();
        long id = c.needLong("learningStagesId");
        if (stageName(c.store, id) == null) {
            throw new Fail(-1, "学习阶段不存在");
        }
        user.addProperty("learningStagesId", id);
        return null;
    }

    // ---- web pages the app opens in its web view ----

    static StandInServer.Reply page(String title, String body) {
        StandInServer.Reply r = new StandInServer.Reply();
        r.headers.put("Content-Type", "text/html; charset=utf-8");
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** The feedback page: a form; a POST with content stores it for the logged-in user. */
    static Object feedback(Call c) {
        String form = "<form method=\"post\"><textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea><br>"
                + "<input name=\"contact\" placeholder=\"联系方式\"><br><button type=\"submit\">提交</button></form>";
        if (!"POST".equals(c.ex.getRequestMethod())) {
            return page("意见反馈", form);
        }
        JsonObject user = c.userOrNull();
        String content = c.s("content") == null ? "" : c.s("content").trim();
        if (content.isEmpty()) {
            return page("意见反馈", "<p>请填写反馈内容。</p>" + form);
        }
        if (!c.store.db.has("feedbacks")) {
            c.store.db.add("feedbacks", new JsonArray());
        }
        c.store.arr("feedbacks").add(o("uid", user == null ? 0 : lng(user, "uid"), "content", content,
                "contact", c.s("contact"), "createTime", System.currentTimeMillis()));
        return page("意见反馈", "<p>感谢你的反馈，我们会尽快处理。</p>");
    }

    // ---- uploads ----

    /** The parts of a multipart/form-data body: [name, bytes] pairs. */
    static List<Object[]> multipart(Call c) {
        String type = c.header("Content-Type");
        List<Object[]> parts = new ArrayList<>();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = "";
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                name = head.substring(n + 6, head.indexOf('"', n + 6));
            }
            int dataEnd = next - 2; // the CRLF before the boundary
            parts.add(new Object[]{name, java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd))});
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Object updateAvatar(Call c) {
        JsonObject user = c.user();
        for (Object[] part : multipart(c)) {
            byte[] data = (byte[]) part[1];
            if (data.length > 0) {
                c.store.uploads.put("avatar/" + lng(user, "uid"), data);
                return o("avatar", userInfo(c, user).get("avatar"));
            }
        }
        throw new Fail(-2012, "图片上传失败,请稍后重试");
    }

    static Object uploadPic(Call c) {
        c.user();
        JsonArray out = new JsonArray();
        for (Object[] part : multipart(c)) {
            byte[] data = (byte[]) part[1];
            if (data.length == 0) {
                continue;
            }
            long n = c.store.uploads.size() + 1;
            c.store.uploads.put("upload/" + n, data);
            String url = c.base + "/upload/" + n + ".png";
            out.add(o("origin", url, "mid", url, "grid", url));
        }
        if (out.size() == 0) {
            throw new Fail(-2012, "图片上传失败,请稍后重试");
        }
        return out;
    }

    // ---- version check, heartbeat, tracking, statistics ----

    /** The version check: flat fields (and the same under data), download pointing at this server. */
    static Object version(Call c) {
        JsonObject v = c.store.db.getAsJsonObject("appVersion");
        String current = c.s("version");
        String latest = str(v, "version");
        JsonObject f = o("version", latest, "download", c.base + "/download/app-" + latest + ".apk",
                "forceUpdate", v.get("forceUpdate").getAsBoolean() && !latest.equalsIgnoreCase(current),
                "upgradeDesc", str(v, "upgradeDesc"));
        f.add("data", f.deepCopy());
        return new Flat(f);
    }

    static long headerUid(Call c) {
        if (c.header("ticket") == null || c.header("ticket").isEmpty()) {
            throw new Fail(-1, "缺少ticket");
        }
        String uid = c.header("uid");
        return uid == null || uid.isEmpty() ? 0 : Long.parseLong(uid.trim());
    }

    static Object heartbeat(Call c) {
        long uid = headerUid(c);
        c.store.remove("heartbeats", h -> lng(h, "uid") == uid);
        c.store.arr("heartbeats").add(o("uid", uid, "time", System.currentTimeMillis(),
                "os", c.header("os"), "appVersion", c.header("appVersion")));
        return null;
    }

    static Object track(Call c) {
        long uid = headerUid(c);
        JsonObject body = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray logs = body.has("logs") ? body.getAsJsonArray("logs") : new JsonArray();
        JsonArray tracks = c.store.arr("tracks");
        for (JsonElement log : logs) {
            tracks.add(o("uid", uid, "log", log, "time", System.currentTimeMillis()));
        }
        while (tracks.size() > 1000) {
            tracks.remove(0);
        }
        return o("count", logs.size());
    }

    static Object statistic(Call c) {
        JsonElement body = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8));
        JsonArray stats = c.store.arr("statistics");
        stats.add(body);
        while (stats.size() > 200) {
            stats.remove(0);
        }
        return null;
    }
}
