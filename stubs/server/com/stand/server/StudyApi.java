// Stand-in for the app's backend: what users post and read back: play records and study time,
// orders (stay unpaid), subscriptions, favourites, rankings, notices, classes, trainings and tasks,
// exams with scoring, action plans with practices, comments, replies and likes.
package com.stand.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stand.server.StandInServer.Call;
import com.stand.server.StandInServer.Fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.stand.server.Store.array;
import static com.stand.server.Store.contains;
import static com.stand.server.Store.feedItem;
import static com.stand.server.Store.ids;
import static com.stand.server.Store.lng;
import static com.stand.server.Store.o;
import static com.stand.server.Store.page;
import static com.stand.server.Store.str;

final class StudyApi {

    static final int TASK_TRAIN = 8;
    static final int TASK_EXAM = 9;

    private StudyApi() {
    }

    static void register(StandInServer s) {
        s.route("/api/playrecord/v2/batchRecord", StudyApi::batchRecord);
        s.route("/api/playrecord/v2/studyTime/batchRecord", StudyApi::studyTime);
        s.route("/api/playrecord/v1/listCourses", c -> page(courseRecords(c, c.uid(), false), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/playrecord/v1/listBooks", StudyApi::bookRecords);
        s.route("/api/playrecord/v1/delRecords", StudyApi::delRecords);
        s.route("/api/purchase/v2/listCourses", c -> page(courseRecords(c, c.uid(), true), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/purchase/v2/buyCourse", StudyApi::buyCourse);
        s.route("/api/sub/v1/addSub", StudyApi::addSub);
        s.route("/api/sub/v1/cancelSub", c -> {
            long uid = c.uid();
            c.store.remove("subs", x -> lng(x, "uid") == uid && lng(x, "id") == c.needLong("id") && lng(x, "type") == c.l("type", 1));
            return null;
        });
        s.route("/api/sub/v1/ack", StudyApi::ackSub);
        s.route("/api/sub/v1/listSubs", StudyApi::listSubs);
        s.route("/api/sub/v1/listRecommends", c -> {
            long uid = c.uid();
            return page(ContentApi.feed(ContentApi.courses(c, x -> lng(x, "mediaType") != 3 && c.store.where("subs",
                    s2 -> lng(s2, "uid") == uid && lng(s2, "type") == 1 && lng(s2, "id") == lng(x, "courseId")).isEmpty()), 1),
                    c.l("offset", 0), c.l("count", 20));
        });
        s.route("/api/favor/v1/addFavor", StudyApi::addFavor);
        s.route("/api/favor/v1/cancelFavor", c -> {
            long uid = c.uid();
            c.store.remove("favors", x -> lng(x, "uid") == uid && lng(x, "id") == c.needLong("id") && lng(x, "type") == c.l("type", 3));
            return null;
        });
        s.route("/api/favor/v1/listFavors", StudyApi::listFavors);
        s.route("/api/my/v1/studyInfo", StudyApi::studyInfo);
        s.route("/api/study/v1/rankinglist", c -> ranking(c, null));
        s.route("/api/study/v1/classRankinglist", c -> ranking(c, klass(c.store, c.needLong("classId"))));
        s.route("/api/homepage/v1/info", StudyApi::memberPage);
        s.route("/api/homepage/v1/listRecentRecords", c -> {
            c.user();
            return page(recentFeed(c, c.needLong("uid")), c.l("offset", 0), c.l("count", 20));
        });
        s.route("/api/notice/v1/getNewNoticeCount", StudyApi::newNoticeCount);
        s.route("/api/notice/v1/noticeAck", StudyApi::noticeAck);
        s.route("/api/notice/v1/getLatestNotices", StudyApi::latestNotices);
        s.route("/api/notice/v1/markRead", StudyApi::markRead);
        s.route("/api/class/v1/classes", StudyApi::classesV1);
        s.route("/api/class/v2/classes", StudyApi::classesV2);
        s.route("/api/class/v1/detail", StudyApi::classDetail);
        s.route("/api/class/v1/members", c -> page(members(c, ids(myClass(c), "memberUids")), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/class/v1/contents", c -> page(contents(c, myClass(c)), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/class/v1/tasks", c -> page(tasks(c, myClass(c), 0, 0), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/class/v1/courses", c -> page(ids(myClass(c), "courseIds").stream()
                .map(id -> ContentApi.course(c, ContentApi.course(c.store, id))).toList(), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/train/v1/listTrains", StudyApi::listTrains);
        s.route("/api/train/v1/detail", StudyApi::trainDetail);
        s.route("/api/train/v1/listMembers", c -> page(members(c, ids(myTrain(c), "memberUids")), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/train/v1/listContents", c -> page(trainContents(c, myTrain(c), c.uid()), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/my/v1/tasks", StudyApi::myTasks);
        s.route("/api/exam/v1/listExamTasks", StudyApi::listExamTasks);
        s.route("/api/exam/v1/detail", c -> examJson(c, exam(c), latestUserExam(c.store, c.uid(), c.needLong("examId")), false));
        s.route("/api/exam/v1/startExam", StudyApi::startExam);
        s.route("/api/exam/v2/submitAnswers", StudyApi::submitExam);
        s.route("/api/exam/v1/examResult", StudyApi::examResult);
        s.route("/api/exam/v1/paper", StudyApi::paper);
        s.route("/api/exam/v1/submitAnswers", StudyApi::submitExercise);
        s.route("/api/actionplan/v1/listUserDoingStages", StudyApi::doingStages);
        s.route("/api/actionplan/v1/stageDetail", StudyApi::stageDetail);
        s.route("/api/actionplan/v1/chooseStageOption", StudyApi::chooseOption);
        s.route("/api/actionplan/v1/listUserStages", StudyApi::userStages);
        s.route("/api/actionplan/v1/deleteUserStage", c -> {
            long uid = c.uid();
            long id = c.needLong("stageId");
            if (!c.store.remove("userStages", x -> lng(x, "uid") == uid && lng(x, "stageId") == id)) {
                throw new Fail(-1, "未参加该阶段");
            }
            return null;
        });
        s.route("/api/actionplan/v1/listPractices", c -> {
            c.user();
            long option = c.needLong("optionId");
            List<JsonObject> list = c.store.where("practices", p -> lng(p, "optionId") == option);
            list.sort(Comparator.comparingLong((JsonObject p) -> lng(p, "createTime")).reversed());
            return page(list.stream().map(p -> practice(c, p)).toList(), c.l("offset", 0), c.l("count", 20));
        });
        s.route("/api/actionplan/v1/addPractice", StudyApi::addPractice);
        s.route("/api/actionplan/v1/deletePractice", StudyApi::deletePractice);
        s.route("/api/actionplan/v1/like", c -> like(c, "practice", c.needLong("practiceId"), true));
        s.route("/api/actionplan/v1/cancelLike", c -> like(c, "practice", c.needLong("practiceId"), false));
        s.route("/api/comment/v1/listComments", StudyApi::listComments);
        s.route("/api/comment/v1/addComment", StudyApi::addComment);
        s.route("/api/comment/v1/commentDetail", c -> comment(c, comment(c), true));
        s.route("/api/comment/v1/listReplys", c -> {
            JsonObject parent = comment(c);
            return page(replies(c, lng(parent, "commentId")), c.l("offset", 0), c.l("count", 20));
        });
        s.route("/api/comment/v1/deleteComment", StudyApi::deleteComment);
        s.route("/api/like/v1/like", c -> like(c, "comment", c.needLong("id"), true));
        s.route("/api/like/v1/cancelLike", c -> like(c, "comment", c.needLong("id"), false));
    }

    // ---- play records ----

    static JsonObject upsertRecord(Store st, long uid, String kind, String idField, long id) {
        JsonObject r = ContentApi.record(st, uid, kind, idField, id);
        if (r == null) {
            r = o("uid", uid, "kind", kind, idField, id, "location", 0, "recordTime", 0, "studyTime", 0);
            st.arr("playRecords").add(r);
        }
        return r;
    }

    /** records={bookRecords:[{bookId,location,recordTime,corpId}], lessonRecords:[{courseId,lessonId,...}]} */
    static Object batchRecord(Call c) {
        long uid = c.uid();
        JsonObject recs = JsonParser.parseString(c.need("records")).getAsJsonObject();
        int n = 0;
        for (JsonElement e : recs.has("lessonRecords") ? recs.getAsJsonArray("lessonRecords") : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject lesson = c.store.find("lessons", "lessonId", lng(in, "lessonId"));
            if (lesson == null) {
                continue;
            }
            JsonObject r = upsertRecord(c.store, uid, "lesson", "lessonId", lng(in, "lessonId"));
            if (lng(in, "recordTime") >= lng(r, "recordTime")) {
                r.addProperty("courseId", lng(lesson, "courseId"));
                r.addProperty("location", lng(in, "location"));
                r.addProperty("recordTime", lng(in, "recordTime") > 0 ? lng(in, "recordTime") : System.currentTimeMillis());
                r.addProperty("enterpriseId", lng(in, "corpId"));
            }
            n++;
        }
        for (JsonElement e : recs.has("bookRecords") ? recs.getAsJsonArray("bookRecords") : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if (c.store.find("books", "bookId", lng(in, "bookId")) == null) {
                continue;
            }
            JsonObject r = upsertRecord(c.store, uid, "book", "bookId", lng(in, "bookId"));
            if (lng(in, "recordTime") >= lng(r, "recordTime")) {
                r.addProperty("location", lng(in, "location"));
                r.addProperty("maxPlayLoc", Math.max(lng(r, "maxPlayLoc"), lng(in, "location")));
                r.addProperty("recordTime", lng(in, "recordTime") > 0 ? lng(in, "recordTime") : System.currentTimeMillis());
                r.addProperty("enterpriseId", lng(in, "corpId"));
            }
            n++;
        }
        return o("count", n);
    }

    /**
     * Fields books / courses (JSON arrays of {bookId|courseId,lessonId,studyTime,corpId}) add study time (seconds).
     * recordTime stays the app's time of the last position, so a later position upload is not taken for an old one.
     */
    static Object studyTime(Call c) {
        long uid = c.uid();
        JsonObject all = new JsonObject();
        for (String k : new String[]{"books", "courses"}) {
            if (c.s(k) != null) {
                all.add(k, JsonParser.parseString(c.s(k)));
            }
        }
        if (c.s("records") != null) {
            JsonObject r = JsonParser.parseString(c.s("records")).getAsJsonObject();
            r.entrySet().forEach(e -> all.add(e.getKey(), e.getValue()));
        }
        int n = 0;
        for (JsonElement e : all.has("courses") ? all.getAsJsonArray("courses") : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject lesson = c.store.find("lessons", "lessonId", lng(in, "lessonId"));
            if (lesson != null) {
                JsonObject r = upsertRecord(c.store, uid, "lesson", "lessonId", lng(in, "lessonId"));
                r.addProperty("courseId", lng(lesson, "courseId"));
                r.addProperty("studyTime", lng(r, "studyTime") + lng(in, "studyTime"));
                r.addProperty("studiedAt", System.currentTimeMillis());
                n++;
            }
        }
        for (JsonElement e : all.has("books") ? all.getAsJsonArray("books") : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if (c.store.find("books", "bookId", lng(in, "bookId")) != null) {
                JsonObject r = upsertRecord(c.store, uid, "book", "bookId", lng(in, "bookId"));
                r.addProperty("studyTime", lng(r, "studyTime") + lng(in, "studyTime"));
                r.addProperty("studiedAt", System.currentTimeMillis());
                n++;
            }
        }
        return o("count", n);
    }

    /** CourseRecordEntity per course the user played (or, bought=true, per course bought), latest first. */
    static List<JsonObject> courseRecords(Call c, long uid, boolean bought) {
        Map<Long, List<JsonObject>> byCourse = new LinkedHashMap<>();
        if (bought) {
            for (JsonObject ord : c.store.where("orders", x -> lng(x, "uid") == uid && "paid".equals(str(x, "status")))) {
                byCourse.put(lng(ord, "courseId"), new ArrayList<>());
            }
        }
        for (JsonObject r : c.store.where("playRecords", x -> lng(x, "uid") == uid && "lesson".equals(str(x, "kind")))) {
            if (!bought || byCourse.containsKey(lng(r, "courseId"))) {
                byCourse.computeIfAbsent(lng(r, "courseId"), k -> new ArrayList<>()).add(r);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, List<JsonObject>> e : byCourse.entrySet()) {
            JsonObject raw = c.store.find("courses", "courseId", e.getKey());
            if (raw == null) {
                continue;
            }
            JsonObject o = ContentApi.course(c, raw);
            List<JsonObject> recs = e.getValue();
            recs.sort(Comparator.comparingLong((JsonObject r) -> lng(r, "recordTime")).reversed());
            JsonArray lessons = new JsonArray();
            for (JsonObject r : recs) {
                JsonObject l = c.store.find("lessons", "lessonId", lng(r, "lessonId"));
                long seconds = Math.max(1, lng(l, "duration") / 1000); // positions are in seconds, data.json holds ms
                lessons.add(o("lessonId", lng(r, "lessonId"), "courseId", e.getKey(), "title", str(l, "title"),
                        "cover", c.base + "/img/lesson/" + lng(r, "lessonId") + ".png", "duration", seconds,
                        "updateTime", lng(r, "recordTime"), "lastLoc", lng(r, "location"),
                        "progress", Math.min(100, Math.round(lng(r, "location") * 100.0 / seconds)),
                        "recordTime", lng(r, "recordTime"), "studyTime", lng(r, "studyTime"), "enterpriseId", lng(r, "enterpriseId")));
            }
            o.add("lessons", lessons);
            o.addProperty("learnedCount", recs.size());
            o.addProperty("recordTime", recs.isEmpty() ? 0 : lng(recs.get(0), "recordTime"));
            if (!recs.isEmpty()) {
                JsonObject last = lessons.get(0).getAsJsonObject();
                o.add("lastPlay", o("title", last.get("title"), "lessonId", last.get("lessonId"), "lastLoc", last.get("lastLoc")));
            }
            out.add(o);
        }
        out.sort(Comparator.comparingLong((JsonObject x) -> lng(x, "recordTime")).reversed());
        return out;
    }

    static List<JsonObject> bookRecordList(Call c, long uid) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> recs = c.store.where("playRecords", x -> lng(x, "uid") == uid && "book".equals(str(x, "kind")));
        recs.sort(Comparator.comparingLong((JsonObject r) -> lng(r, "recordTime")).reversed());
        for (JsonObject r : recs) {
            JsonObject raw = c.store.find("books", "bookId", lng(r, "bookId"));
            if (raw == null) {
                continue;
            }
            JsonObject o = ContentApi.book(c, raw);
            o.addProperty("lastPlayLoc", lng(r, "location"));
            o.addProperty("maxPlayLoc", Math.max(lng(r, "maxPlayLoc"), lng(r, "location")));
            o.addProperty("recordTime", lng(r, "recordTime"));
            o.addProperty("studyTime", lng(r, "studyTime"));
            o.addProperty("enterpriseId", lng(r, "enterpriseId"));
            out.add(o);
        }
        return out;
    }

    static Object bookRecords(Call c) {
        return page(bookRecordList(c, c.uid()), c.l("offset", 0), c.l("count", 20));
    }

    /** ids="[1,2]" course ids (type 1) or book ids (type 2). */
    static Object delRecords(Call c) {
        long uid = c.uid();
        long type = c.needLong("type");
        JsonArray idList = JsonParser.parseString(c.need("ids")).getAsJsonArray();
        int n = 0;
        for (JsonElement e : idList) {
            long id = e.getAsLong();
            if (c.store.remove("playRecords", r -> lng(r, "uid") == uid && (type == 1
                    ? "lesson".equals(str(r, "kind")) && lng(r, "courseId") == id
                    : "book".equals(str(r, "kind")) && lng(r, "bookId") == id))) {
                n++;
            }
        }
        return o("count", n);
    }

    // ---- orders: created unpaid; nothing here marks one paid ----

    static Object buyCourse(Call c) {
        JsonObject user = c.user();
        long uid = lng(user, "uid");
        JsonObject course = ContentApi.course(c.store, c.needLong("courseId"));
        long payType = c.needLong("payType");
        if (lng(course, "isFree") == 1) {
            throw new Fail(-1, "免费课程无需购买");
        }
        if (c.store.bought(uid, lng(course, "courseId"))) {
            throw new Fail(-1, "已购买该课程");
        }
        if (payType != 1 && payType != 2) {
            throw new Fail(-1, "不支持的支付方式");
        }
        String orderNo = "M" + System.currentTimeMillis() + (c.store.arr("orders").size() + 1);
        String unified = "U" + c.store.sign(orderNo).substring(0, 16);
        long price = Math.round(course.get("price").getAsDouble() * 100);
        c.store.arr("orders").add(o("orderNo", orderNo, "unifiedOrderNo", unified, "uid", uid, "courseId", lng(course, "courseId"),
                "payType", payType, "amount", price, "status", "unpaid", "createTime", System.currentTimeMillis()));
        if (payType == 1) {
            String info = "out_trade_no=" + orderNo + "&total_amount=" + String.format("%.2f", price / 100.0)
                    + "&subject=" + str(course, "title");
            return o("payInfo", info + "&sign=" + c.store.sign(info), "unifiedOrderNo", unified, "merchantOrderNo", orderNo);
        }
        // The WeChat Pay fields here are built locally: the appid and partnerid are the fixed
        // string "standin", and the prepayid is this stub's own unified order number. In a real
        // WeChat app payment, these values come from a merchant account and from WeChat Pay's
        // unified-order service.
        long ts = System.currentTimeMillis() / 1000;
        String nonce = c.store.sign(orderNo + ts).substring(0, 16);
        String text = "appid=standin&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin&prepayid=" + unified + "&timestamp=" + ts;
        return o("appid", "standin", "partnerid", "standin", "prepayid", unified, "noncestr", nonce,
                "timestamp", String.valueOf(ts), "package", "Sign=WXPay", "sign", c.store.sign(text));
    }

    // ---- subscriptions and favourites ----

    /** type 1 course, 6 study list. */
    static Object addSub(Call c) {
        long uid = c.uid();
        long id = c.needLong("id");
        long type = c.l("type", 1);
        if (type == 1) {
            ContentApi.course(c.store, id);
        } else if (type == 6) {
            c.store.get("studyLists", "listId", id, -2001, "书单已下架");
        } else {
            throw new Fail(-1, "不支持的订阅类型");
        }
        if (c.store.where("subs", x -> lng(x, "uid") == uid && lng(x, "id") == id && lng(x, "type") == type).isEmpty()) {
            long now = System.currentTimeMillis();
            c.store.arr("subs").add(o("uid", uid, "id", id, "type", type, "createTime", now, "ackTime", now));
        }
        return null;
    }

    static Object ackSub(Call c) {
        long uid = c.uid();
        for (JsonObject x : c.store.where("subs", x -> lng(x, "uid") == uid && lng(x, "id") == c.needLong("id") && lng(x, "type") == c.l("type", 1))) {
            x.addProperty("ackTime", System.currentTimeMillis());
        }
        return null;
    }

    /** sortMode 1: by subscription time; otherwise by latest update. Items: {type:1 course | 6 study list, item}. */
    static Object listSubs(Call c) {
        long uid = c.uid();
        List<JsonObject> subs = c.store.where("subs", x -> lng(x, "uid") == uid);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject s : subs) {
            JsonObject item;
            long updated;
            if (lng(s, "type") == 1) {
                JsonObject raw = c.store.find("courses", "courseId", lng(s, "id"));
                if (raw == null) {
                    continue;
                }
                item = ContentApi.course(c, raw);
                updated = lng(raw, "latestUpdateTime");
                item.addProperty("remindCount", c.store.where("lessons", l -> lng(l, "courseId") == lng(s, "id")
                        && lng(l, "createTime") > lng(s, "ackTime")).size());
            } else {
                JsonObject raw = c.store.find("studyLists", "listId", lng(s, "id"));
                if (raw == null) {
                    continue;
                }
                item = ContentApi.studyList(c, raw);
                updated = lng(raw, "createTime");
            }
            JsonObject f = feedItem((int) lng(s, "type"), item);
            f.addProperty("sortKey", c.l("sortMode", 1) == 1 ? lng(s, "createTime") : updated);
            items.add(f);
        }
        items.sort(Comparator.comparingLong((JsonObject x) -> lng(x, "sortKey")).reversed());
        items.forEach(x -> x.remove("sortKey"));
        return page(items, c.l("offset", 0), c.l("count", 20));
    }

    /** type 2 book, 3 lesson. */
    static Object addFavor(Call c) {
        long uid = c.uid();
        long id = c.needLong("id");
        long type = c.l("type", 3);
        if (type == 2) {
            c.store.get("books", "bookId", id, -2003, "该书已下架");
        } else if (type == 3) {
            c.store.get("lessons", "lessonId", id, -2002, "该课时已下架");
        } else {
            throw new Fail(-1, "不支持的收藏类型");
        }
        if (c.store.where("favors", x -> lng(x, "uid") == uid && lng(x, "id") == id && lng(x, "type") == type).isEmpty()) {
            c.store.arr("favors").add(o("uid", uid, "id", id, "type", type, "createTime", System.currentTimeMillis()));
        }
        return null;
    }

    static Object listFavors(Call c) {
        long uid = c.uid();
        long type = c.l("type", 3);
        List<JsonObject> favors = c.store.where("favors", x -> lng(x, "uid") == uid && lng(x, "type") == type);
        favors.sort(Comparator.comparingLong((JsonObject x) -> lng(x, "createTime")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : favors) {
            if (type == 2) {
                JsonObject b = c.store.find("books", "bookId", lng(f, "id"));
                if (b != null) {
                    out.add(feedItem(2, ContentApi.book(c, b)));
                }
            } else {
                JsonObject l = c.store.find("lessons", "lessonId", lng(f, "id"));
                if (l != null) {
                    out.add(feedItem(3, ContentApi.lesson(c, l)));
                }
            }
        }
        return page(out, c.l("offset", 0), c.l("count", 20));
    }

    // ---- study time, rankings, member page ----

    static long studySeconds(Store st, long uid, long from, long to) {
        long sum = 0;
        for (JsonObject r : st.where("playRecords", x -> lng(x, "uid") == uid)) {
            long at = Math.max(lng(r, "recordTime"), lng(r, "studiedAt"));
            if (at >= from && at < to) {
                sum += lng(r, "studyTime");
            }
        }
        return sum;
    }

    static long[] month(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        long from = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 1);
        return new long[]{from, cal.getTimeInMillis()};
    }

    static long[] thisMonth() {
        Calendar now = Calendar.getInstance();
        return month(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Users ranked by study time in [from, to): uid -> rank (1-based), ties share the lower rank number. */
    static List<JsonObject> ranked(Call c, List<Long> uids, long from, long to) {
        List<JsonObject> rows = new ArrayList<>();
        for (long uid : uids) {
            JsonObject u = c.store.user(uid);
            if (u != null) {
                long v = studySeconds(c.store, uid, from, to);
                rows.add(o("uid", uid, "realName", str(u, "realName"), "empName", str(u, "empName"),
                        "avatar", c.base + "/img/avatar/" + uid + ".png", "value", String.valueOf(v / 60), "seconds", v));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> lng(r, "seconds")).reversed().thenComparingLong(r -> lng(r, "uid")));
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            long rank = i > 0 && lng(rows.get(i - 1), "seconds") == lng(r, "seconds") ? lng(rows.get(i - 1), "rank") : i + 1;
            r.addProperty("rank", rank);
            r.addProperty("tip", "学习" + lng(r, "seconds") / 60 + "分钟");
            r.remove("seconds");
        }
        return rows;
    }

    static List<Long> colleagues(Store st, long enterpriseId) {
        List<Long> out = new ArrayList<>();
        for (JsonObject u : st.list("users")) {
            if (contains(u, "enterpriseIds", enterpriseId)) {
                out.add(lng(u, "uid"));
            }
        }
        return out;
    }

    static JsonObject rankOf(List<JsonObject> rows, long uid) {
        for (JsonObject r : rows) {
            if (lng(r, "uid") == uid) {
                return r;
            }
        }
        return null;
    }

    static Object ranking(Call c, JsonObject klass) {
        JsonObject user = c.user();
        long uid = lng(user, "uid");
        Calendar now = Calendar.getInstance();
        long[] span = month(c.i("year", now.get(Calendar.YEAR)), c.i("month", now.get(Calendar.MONTH) + 1));
        if (klass != null && !contains(klass, "memberUids", uid)) {
            throw new Fail(-1, "你不在该班级");
        }
        List<Long> uids = klass != null ? ids(klass, "memberUids") : colleagues(c.store, lng(user, "enterpriseId"));
        List<JsonObject> rows = ranked(c, uids, span[0], span[1]);
        return o("myranking", rankOf(rows, uid), "rankinglist", page(rows, c.l("offset", 0), c.l("count", 20)));
    }

    static JsonObject studyNumbers(Call c, JsonObject user) {
        long uid = lng(user, "uid");
        long[] m = thisMonth();
        long weekFrom = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<JsonObject> monthRows = ranked(c, colleagues(c.store, lng(user, "enterpriseId")), m[0], m[1]);
        List<JsonObject> weekRows = ranked(c, colleagues(c.store, lng(user, "enterpriseId")), weekFrom, Long.MAX_VALUE);
        JsonObject mine = rankOf(monthRows, uid);
        long monthRank = mine == null ? 0 : lng(mine, "rank");
        long courses = c.store.where("playRecords", r -> lng(r, "uid") == uid && "lesson".equals(str(r, "kind")))
                .stream().map(r -> lng(r, "courseId")).distinct().count();
        long books = c.store.where("playRecords", r -> lng(r, "uid") == uid && "book".equals(str(r, "kind"))).size();
        return o("uid", uid, "enterpriseId", lng(user, "enterpriseId"),
                "weekStudyTime", studySeconds(c.store, uid, weekFrom, Long.MAX_VALUE),
                "weekRank", rankOf(weekRows, uid) == null ? 0 : lng(rankOf(weekRows, uid), "rank"),
                "learntBookCount", books, "learntCourseCount", courses,
                "broughtCourseCount", c.store.where("orders", x -> lng(x, "uid") == uid && "paid".equals(str(x, "status"))).size(),
                "monthStudyTime", studySeconds(c.store, uid, m[0], m[1]), "monthRank", monthRank,
                "monthRankTip", "本月排名第" + monthRank + "，共" + monthRows.size() + "人");
    }

    static Object studyInfo(Call c) {
        return studyNumbers(c, c.user());
    }

    static Object memberPage(Call c) {
        JsonObject me = c.user();
        JsonObject u = c.store.user(c.needLong("uid"));
        if (u == null || !(contains(u, "enterpriseIds", lng(me, "enterpriseId")) || together(c.store, lng(me, "uid"), lng(u, "uid")))) {
            throw new Fail(-1, "用户不存在");
        }
        JsonObject o = studyNumbers(c, u);
        o.add("userVo", AccountApi.userInfo(c, u));
        return o;
    }

    /** Whether two users are members of one class or training (whose member lists show them to each other). */
    static boolean together(Store st, long a, long b) {
        for (String name : new String[]{"classes", "trainings"}) {
            if (!st.where(name, x -> contains(x, "memberUids", a) && contains(x, "memberUids", b)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> recentFeed(Call c, long uid) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject x : courseRecords(c, uid, false)) {
            JsonObject f = feedItem(1, x);
            f.addProperty("t", lng(x, "recordTime"));
            items.add(f);
        }
        for (JsonObject x : bookRecordList(c, uid)) {
            JsonObject f = feedItem(2, x);
            f.addProperty("t", lng(x, "recordTime"));
            items.add(f);
        }
        items.sort(Comparator.comparingLong((JsonObject x) -> lng(x, "t")).reversed());
        items.forEach(x -> x.remove("t"));
        return items;
    }

    // ---- notices ----

    static List<JsonObject> notices(Call c, long uid) {
        List<JsonObject> out = c.store.where("notices", n -> contains(n, "uids", uid));
        out.sort(Comparator.comparingLong((JsonObject n) -> lng(n, "createTime")).reversed());
        return out;
    }

    static JsonObject noticeState(Store st, long uid, long noticeId) {
        for (JsonObject r : st.list("noticeReads")) {
            if (lng(r, "uid") == uid && lng(r, "noticeId") == noticeId) {
                return r;
            }
        }
        JsonObject r = o("uid", uid, "noticeId", noticeId, "acked", false, "read", false);
        st.arr("noticeReads").add(r);
        return r;
    }

    static Object newNoticeCount(Call c) {
        long uid = c.uid();
        long n = notices(c, uid).stream().filter(x -> !noticeState(c.store, uid, lng(x, "noticeId")).get("acked").getAsBoolean()).count();
        return o("count", n);
    }

    static Object noticeAck(Call c) {
        long uid = c.uid();
        notices(c, uid).forEach(x -> noticeState(c.store, uid, lng(x, "noticeId")).addProperty("acked", true));
        return null;
    }

    /** data is an array of the unread {noticeId,title,status (0 unread),content,link,openLinkType}. */
    static Object latestNotices(Call c) {
        long uid = c.uid();
        JsonObject page = page(notices(c, uid).stream().filter(n -> !noticeState(c.store, uid, lng(n, "noticeId")).get("read").getAsBoolean()).map(n -> o("noticeId", lng(n, "noticeId"), "title", str(n, "title"),
                "status", noticeState(c.store, uid, lng(n, "noticeId")).get("read").getAsBoolean() ? 1 : 0,
                "content", str(n, "content"), "link", str(n, "link"), "openLinkType", lng(n, "openLinkType"),
                "createTime", lng(n, "createTime"))).toList(), c.l("offset", 0), c.l("count", 10));
        return page.get("dataList");
    }

    static Object markRead(Call c) {
        long uid = c.uid();
        long id = c.needLong("noticeId");
        if (notices(c, uid).stream().noneMatch(n -> lng(n, "noticeId") == id)) {
            throw new Fail(-1, "通知不存在");
        }
        JsonObject st = noticeState(c.store, uid, id);
        st.addProperty("read", true);
        st.addProperty("acked", true);
        return null;
    }

    // ---- classes, trainings, tasks ----

    static JsonObject klass(Store st, long id) {
        return st.get("classes", "classId", id, -2001, "班级不存在");
    }

    static JsonObject myClass(Call c) {
        long uid = c.uid();
        JsonObject k = klass(c.store, c.needLong("classId"));
        if (!contains(k, "memberUids", uid)) {
            throw new Fail(-1, "你不在该班级");
        }
        return k;
    }

    static JsonObject myTrain(Call c) {
        long uid = c.uid();
        JsonObject t = c.store.get("trainings", "trainId", c.needLong("trainId"), -2001, "培训不存在");
        if (!contains(t, "memberUids", uid)) {
            throw new Fail(-1, "你不在该培训");
        }
        return t;
    }

    static List<JsonObject> members(Call c, List<Long> uids) {
        List<JsonObject> out = new ArrayList<>();
        for (long uid : uids) {
            JsonObject u = c.store.user(uid);
            if (u != null) {
                out.add(o("uid", uid, "avatar", c.base + "/img/avatar/" + uid + ".png", "realName", str(u, "realName"),
                        "empName", str(u, "empName"), "gender", lng(u, "gender"), "depts", u.get("depts")));
            }
        }
        return out;
    }

    /** A training's courses and books, then its exams (type 9, as the task feed reads them; 3 for one not taken, which the row opens). */
    static List<JsonObject> trainContents(Call c, JsonObject t, long uid) {
        List<JsonObject> out = contents(c, t);
        for (long id : ids(t, "examIds")) {
            JsonObject e = c.store.find("exams", "examId", id);
            if (e != null) {
                JsonObject row = examRow(c, e, uid);
                if (lng(row, "userExamResult") == 0) {
                    row.addProperty("userExamResult", 3);
                }
                out.add(feedItem(TASK_EXAM, row));
            }
        }
        return out;
    }

    /** Courses (feed type 1) and books (type 2) of a class or training. */
    static List<JsonObject> contents(Call c, JsonObject holder) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids(holder, "courseIds")) {
            out.add(feedItem(1, ContentApi.course(c, ContentApi.course(c.store, id))));
        }
        for (long id : ids(holder, "bookIds")) {
            JsonObject b = c.store.find("books", "bookId", id);
            if (b != null) {
                out.add(feedItem(2, ContentApi.book(c, b)));
            }
        }
        return out;
    }

    static JsonObject classRow(Call c, JsonObject k) {
        List<JsonObject> courses = ids(k, "courseIds").stream().map(id -> ContentApi.course(c, ContentApi.course(c.store, id))).toList();
        return o("classId", lng(k, "classId"), "classCode", str(k, "classCode"), "className", str(k, "className"),
                "intro", str(k, "intro"), "cover", c.base + "/img/class/" + lng(k, "classId") + ".png",
                "studentCount", ids(k, "memberUids").size(), "courseCount", courses.size(),
                "showCount", Math.min(3, courses.size()), "showMore", courses.size() > 3,
                "courses", array(courses.subList(0, Math.min(3, courses.size()))));
    }

    static Object classesV1(Call c) {
        long uid = c.uid();
        return page(c.store.where("classes", k -> contains(k, "memberUids", uid)).stream().map(k -> classRow(c, k)).toList(),
                c.l("offset", 0), c.l("count", 20));
    }

    static Object classesV2(Call c) {
        return classesV1(c);
    }

    static Object classDetail(Call c) {
        JsonObject k = myClass(c);
        JsonObject o = classRow(c, k);
        if (c.l("withMember", 0) == 1) {
            List<JsonObject> m = members(c, ids(k, "memberUids"));
            o.add("members", array(m.subList(0, (int) Math.min(m.size(), c.l("memberCount", 10)))));
        }
        if (c.l("withRanking", 0) == 1) {
            long[] span = thisMonth();
            List<JsonObject> r = ranked(c, ids(k, "memberUids"), span[0], span[1]);
            o.add("ranking", array(r.subList(0, (int) Math.min(r.size(), c.l("rankingCount", 3)))));
        }
        o.addProperty("taskCount", ids(k, "trainIds").size() + ids(k, "examIds").size());
        return o;
    }

    static long trainProgress(Call c, JsonObject t, long uid) {
        int total = 0;
        int done = 0;
        for (long id : ids(t, "courseIds")) {
            total++;
            done += c.store.where("playRecords", r -> lng(r, "uid") == uid && lng(r, "courseId") == id).isEmpty() ? 0 : 1;
        }
        for (long id : ids(t, "bookIds")) {
            total++;
            done += ContentApi.record(c.store, uid, "book", "bookId", id) == null ? 0 : 1;
        }
        for (long id : ids(t, "examIds")) {
            total++;
            JsonObject ue = latestUserExam(c.store, uid, id);
            done += ue != null && lng(ue, "userExamResult") == 1 ? 1 : 0;
        }
        return total == 0 ? 0 : Math.round(done * 100.0 / total);
    }

    static JsonObject train(Call c, JsonObject t, long uid, boolean withContents, long contentCount) {
        long progress = trainProgress(c, t, uid);
        JsonObject o = o("trainId", lng(t, "trainId"), "title", str(t, "title"), "intro", str(t, "intro"),
                "courseCount", ids(t, "courseIds").size(), "bookCount", ids(t, "bookIds").size(), "examCount", ids(t, "examIds").size(),
                "beginTime", lng(t, "beginTime"), "endTime", lng(t, "endTime"), "progress", progress,
                "userBeginTime", lng(t, "beginTime"), "userCompletionTime", progress == 100 ? System.currentTimeMillis() : 0,
                "tip", progress == 100 ? "已完成" : "已完成" + progress + "%", "type", lng(t, "type"));
        if (withContents) {
            List<JsonObject> all = trainContents(c, t, uid);
            o.add("contents", array(contentCount > 0 ? all.subList(0, (int) Math.min(all.size(), contentCount)) : all));
        }
        return o;
    }

    /** type 1 current (not finished, not ended), 2 finished or ended. */
    static boolean finished(Call c, JsonObject t, long uid) {
        return trainProgress(c, t, uid) == 100 || lng(t, "endTime") < System.currentTimeMillis();
    }

    static Object listTrains(Call c) {
        long uid = c.uid();
        long type = c.l("type", 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.store.where("trainings", t -> contains(t, "memberUids", uid))) {
            if (type == 0 || (type == 2) == finished(c, t, uid)) {
                out.add(train(c, t, uid, c.l("withContents", 0) == 1, c.l("contentCount", 0)));
            }
        }
        return page(out, c.l("offset", 0), c.l("count", 20));
    }

    static Object trainDetail(Call c) {
        JsonObject t = myTrain(c);
        long uid = c.uid();
        JsonObject o = train(c, t, uid, true, 0);
        JsonArray exams = new JsonArray();
        for (long id : ids(t, "examIds")) {
            JsonObject e = c.store.find("exams", "examId", id);
            if (e != null) {
                exams.add(examRow(c, e, uid));
            }
        }
        o.add("exams", exams);
        if (c.l("withMembers", 0) == 1) {
            List<JsonObject> m = members(c, ids(t, "memberUids"));
            o.add("members", array(m.subList(0, (int) Math.min(m.size(), c.l("memberCount", 3)))));
            o.addProperty("memberCount", m.size());
        }
        return o;
    }

    /** Training (type 8) and exam (type 9) tasks of the user, or of a class. */
    static List<JsonObject> tasks(Call c, JsonObject klass, long withContents, long contentCount) {
        long uid = c.uid();
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> trains = klass != null
                ? ids(klass, "trainIds").stream().map(id -> c.store.find("trainings", "trainId", id)).filter(x -> x != null).toList()
                : c.store.where("trainings", t -> contains(t, "memberUids", uid));
        for (JsonObject t : trains) {
            JsonObject item = train(c, t, uid, withContents == 1, contentCount);
            item.addProperty("type", TASK_TRAIN);
            out.add(feedItem(TASK_TRAIN, item));
        }
        for (JsonObject e : klass != null
                ? ids(klass, "examIds").stream().map(id -> c.store.find("exams", "examId", id)).filter(x -> x != null).toList()
                : myExams(c, uid)) {
            JsonObject item = examRow(c, e, uid);
            item.addProperty("type", TASK_EXAM);
            out.add(feedItem(TASK_EXAM, item));
        }
        return out;
    }

    static Object myTasks(Call c) {
        return page(tasks(c, null, c.l("withContents", 0), c.l("contentCount", 0)), c.l("offset", 0), c.l("count", 20));
    }

    // ---- exams ----

    static List<JsonObject> myExams(Call c, long uid) {
        TreeSet<Long> ids = new TreeSet<>();
        for (JsonObject t : c.store.where("trainings", t -> contains(t, "memberUids", uid))) {
            ids.addAll(ids(t, "examIds"));
        }
        for (JsonObject k : c.store.where("classes", k -> contains(k, "memberUids", uid))) {
            ids.addAll(ids(k, "examIds"));
        }
        for (JsonObject l : c.store.list("lessons")) {
            if (lng(l, "examId") > 0) {
                ids.add(lng(l, "examId"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids) {
            JsonObject e = c.store.find("exams", "examId", id);
            if (e != null) {
                out.add(e);
            }
        }
        return out;
    }

    static JsonObject exam(Call c) {
        return c.store.get("exams", "examId", c.needLong("examId"), -2006, "考试不存在");
    }

    static JsonObject latestUserExam(Store st, long uid, long examId) {
        JsonObject best = null;
        for (JsonObject ue : st.list("userExams")) {
            if (lng(ue, "uid") == uid && lng(ue, "examId") == examId && (best == null || lng(ue, "userExamId") > lng(best, "userExamId"))) {
                best = ue;
            }
        }
        return best;
    }

    static int attempts(Store st, long uid, long examId) {
        return st.where("userExams", ue -> lng(ue, "uid") == uid && lng(ue, "examId") == examId && ue.has("score")).size();
    }

    static String cannotJoin(Call c, JsonObject e, long uid) {
        long now = System.currentTimeMillis();
        if (now < lng(e, "examOpenTime")) {
            return "考试尚未开始";
        }
        if (now > lng(e, "examCloseTime")) {
            return "考试已结束";
        }
        JsonObject last = latestUserExam(c.store, uid, lng(e, "examId"));
        if (last != null && lng(last, "userExamResult") == 1) {
            return "你已通过该考试";
        }
        if (attempts(c.store, uid, lng(e, "examId")) > lng(e, "maxResitTimes")) {
            return "补考次数已用完";
        }
        return null;
    }

    /** examStatus 1 not open, 2 open, 3 closed; userExamResult 1 passed, 2 failed, 3 absent. */
    static JsonObject examRow(Call c, JsonObject e, long uid) {
        long now = System.currentTimeMillis();
        long status = now < lng(e, "examOpenTime") ? 1 : now > lng(e, "examCloseTime") ? 3 : 2;
        JsonObject ue = latestUserExam(c.store, uid, lng(e, "examId"));
        long result = ue != null && ue.has("userExamResult") ? lng(ue, "userExamResult") : status == 3 ? 3 : 0;
        JsonObject train = c.store.find("trainings", "trainId", lng(e, "trainId"));
        return o("examId", lng(e, "examId"), "examName", str(e, "examName"), "questionCount", e.getAsJsonArray("questions").size(),
                "examScore", lng(e, "examScore"), "examPassScore", lng(e, "examPassScore"), "examOpenTime", lng(e, "examOpenTime"),
                "examTimeLimit", lng(e, "examTimeLimit"), "examCloseTime", lng(e, "examCloseTime"), "examStatus", status,
                "examOpenRemainingTime", Math.max(0, lng(e, "examOpenTime") - now), "maxResitTimes", lng(e, "maxResitTimes"),
                "questionTypeDesc", str(e, "questionTypeDesc"),
                "userExamId", ue == null ? -1 : lng(ue, "userExamId"), "userExamResult", result,
                "relTrain", train == null ? o("trainId", -1, "title", "") : o("trainId", lng(train, "trainId"), "title", str(train, "title")),
                "tip", ue != null && ue.has("score") ? "得分" + lng(ue, "score") : "共" + e.getAsJsonArray("questions").size() + "题");
    }

    static Object listExamTasks(Call c) {
        long uid = c.uid();
        long type = c.l("type", 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : myExams(c, uid)) {
            JsonObject row = examRow(c, e, uid);
            boolean done = lng(row, "userExamResult") > 0;
            if (type == 0 || (type == 2) == done) {
                out.add(row);
            }
        }
        return page(out, c.l("offset", 0), c.l("count", 20));
    }

    static String normalize(String answer) {
        if (answer == null) {
            return "";
        }
        String[] parts = answer.toUpperCase().replace(" ", "").split(",");
        Arrays.sort(parts);
        return String.join(",", parts).replaceAll("^,+", "");
    }

    /** The exam as Exam.kt reads it; answers and analysis only for a scored attempt and when detail is asked. */
    static JsonObject examJson(Call c, JsonObject e, JsonObject ue, boolean detail) {
        long uid = c.uid();
        String reason = cannotJoin(c, e, uid);
        boolean scored = ue != null && ue.has("score");
        JsonObject train = c.store.find("trainings", "trainId", lng(e, "trainId"));
        JsonObject o = examRow(c, e, uid);
        o.addProperty("examIntro", str(e, "examIntro"));
        o.addProperty("examOpenCondition", lng(e, "examOpenCondition"));
        o.addProperty("canJoinExam", reason == null);
        o.addProperty("cannotJoinExamReason", reason == null ? "" : reason);
        o.addProperty("canViewDetail", scored);
        if (train != null) {
            o.add("relTrain", o("trainId", lng(train, "trainId"), "title", str(train, "title"), "intro", str(train, "intro"),
                    "completed", trainProgress(c, train, uid) == 100));
        }
        Map<String, String> answers = new HashMap<>();
        if (ue != null && ue.has("answers")) {
            ue.getAsJsonObject("answers").entrySet().forEach(x -> answers.put(x.getKey(), x.getValue().getAsString()));
        }
        JsonArray questions = new JsonArray();
        JsonObject right = new JsonObject();
        JsonObject wrong = new JsonObject();
        JsonArray dict = new JsonArray();
        String[] typeNames = {"", "单选题", "多选题", "判断题"};
        for (JsonElement qe : e.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            String t = String.valueOf(lng(q, "type"));
            JsonObject out = o("type", lng(q, "type"), "questionId", lng(q, "questionId"), "title", str(q, "title"),
                    "score", lng(q, "score"), "options", optionsWithViewKey(q));
            if (scored) {
                String mine = answers.getOrDefault(String.valueOf(lng(q, "questionId")), "");
                boolean ok = normalize(mine).equals(normalize(str(q, "answer")));
                if (detail) {
                    out.addProperty("answer", str(q, "answer"));
                    out.addProperty("userAnswer", mine);
                    out.addProperty("analysis", str(q, "analysis"));
                }
                out.addProperty("result", ok ? 1 : 0);
                JsonObject counter = ok ? right : wrong;
                counter.addProperty(t, (counter.has(t) ? counter.get(t).getAsInt() : 0) + 1);
            }
            questions.add(out);
        }
        for (int i = 1; i < typeNames.length; i++) {
            dict.add(o(String.valueOf(i), typeNames[i]));
        }
        o.add("questions", questions);
        o.add("questionTypeDict", dict);
        o.add("rightQuestionCount", right);
        o.add("wrongQuestionCount", wrong);
        o.addProperty("spentTime", ue == null ? 0 : lng(ue, "spentTime"));
        o.addProperty("userScore", ue != null && ue.has("score") ? lng(ue, "score") : 0);
        return o;
    }

    static JsonArray optionsWithViewKey(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonElement oe : q.getAsJsonArray("options")) {
            JsonObject op = oe.getAsJsonObject().deepCopy();
            op.addProperty("viewKey", str(op, "key").equals("T") ? "对" : str(op, "key").equals("F") ? "错" : str(op, "key"));
            out.add(op);
        }
        return out;
    }

    static Object startExam(Call c) {
        long uid = c.uid();
        JsonObject e = exam(c);
        String reason = cannotJoin(c, e, uid);
        if (reason != null) {
            throw new Fail(-2007, reason);
        }
        JsonObject ue = newUserExam(c.store, uid, lng(e, "examId"));
        return examJson(c, e, ue, false);
    }

    static JsonObject newUserExam(Store st, long uid, long examId) {
        JsonObject ue = o("userExamId", Math.max(5001, st.nextId("userExams", "userExamId")), "uid", uid, "examId", examId,
                "startTime", System.currentTimeMillis());
        st.arr("userExams").add(ue);
        return ue;
    }

    /** answers = {"answerList":[{"questionId":n,"answer":"A,B"}]}; scores each question against its right answer. */
    static void score(JsonObject e, JsonObject ue, String answersJson) {
        JsonObject parsed = JsonParser.parseString(answersJson).getAsJsonObject();
        JsonObject answers = new JsonObject();
        for (JsonElement a : parsed.getAsJsonArray("answerList")) {
            JsonObject ao = a.getAsJsonObject();
            answers.addProperty(ao.get("questionId").getAsString(), ao.has("answer") && !ao.get("answer").isJsonNull() ? ao.get("answer").getAsString() : "");
        }
        long total = 0;
        for (JsonElement qe : e.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            JsonElement mine = answers.get(String.valueOf(lng(q, "questionId")));
            if (mine != null && normalize(mine.getAsString()).equals(normalize(str(q, "answer")))) {
                total += lng(q, "score");
            }
        }
        ue.add("answers", answers);
        ue.addProperty("score", total);
        ue.addProperty("userExamResult", total >= lng(e, "examPassScore") ? 1 : 2);
        ue.addProperty("spentTime", (System.currentTimeMillis() - lng(ue, "startTime")) / 1000);
    }

    static Object submitExam(Call c) {
        long uid = c.uid();
        long id = c.needLong("userExamId");
        JsonObject ue = c.store.find("userExams", "userExamId", id);
        if (ue == null || lng(ue, "uid") != uid) {
            throw new Fail(-2006, "考试记录不存在");
        }
        if (ue.has("score")) {
            throw new Fail(-2007, "试卷已提交");
        }
        JsonObject e = c.store.get("exams", "examId", lng(ue, "examId"), -2006, "考试不存在");
        if (System.currentTimeMillis() > lng(e, "examCloseTime")) {
            throw new Fail(-2007, "考试已结束");
        }
        score(e, ue, c.need("answers"));
        return examJson(c, e, ue, true);
    }

    /** userExamId may be a user exam's id or (as the app passes it) an exam id: then the latest attempt. */
    static JsonObject userExamFor(Call c, long uid, long id) {
        JsonObject ue = c.store.find("userExams", "userExamId", id);
        if (ue == null || lng(ue, "uid") != uid) {
            ue = latestUserExam(c.store, uid, id);
        }
        if (ue == null) {
            throw new Fail(-2006, "考试记录不存在");
        }
        return ue;
    }

    static Object examResult(Call c) {
        long uid = c.uid();
        JsonObject ue = userExamFor(c, uid, c.needLong("userExamId"));
        JsonObject e = c.store.get("exams", "examId", lng(ue, "examId"), -2006, "考试不存在");
        if ("GET".equals(c.ex.getRequestMethod()) && c.s("loadDetail") == null) {
            return exercise(c, e, ue);
        }
        return examJson(c, e, ue, !"false".equals(c.s("loadDetail")));
    }

    /** ExerciseList: {userExamId,examId,examName,examIntro,questionCount,questions[ExerciseItem],result}. */
    static JsonObject exercise(Call c, JsonObject e, JsonObject ue) {
        boolean scored = ue.has("score");
        JsonArray questions = new JsonArray();
        for (JsonElement qe : e.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            JsonObject item = o("questionId", lng(q, "questionId"), "uwerExamId", lng(ue, "userExamId"), "title", str(q, "title"),
                    "type", lng(q, "type"), "options", q.get("options"));
            if (scored) {
                String mine = ue.getAsJsonObject("answers").has(String.valueOf(lng(q, "questionId")))
                        ? ue.getAsJsonObject("answers").get(String.valueOf(lng(q, "questionId"))).getAsString() : "";
                item.addProperty("userAnswer", mine);
                item.addProperty("answer", str(q, "answer"));
                List<String> keys = Arrays.asList(normalize(str(q, "answer")).split(","));
                List<String> right = new ArrayList<>();
                for (JsonElement oe : q.getAsJsonArray("options")) {
                    if (keys.contains(normalize(str(oe.getAsJsonObject(), "key")))) {
                        right.add(str(oe.getAsJsonObject(), "value"));
                    }
                }
                item.addProperty("viewAnswer", "正确答案：" + String.join("、", right));
                item.addProperty("analysis", str(q, "analysis"));
                item.addProperty("result", normalize(mine).equals(normalize(str(q, "answer"))) ? 1 : 0);
            }
            questions.add(item);
        }
        return o("userExamId", lng(ue, "userExamId"), "examId", lng(e, "examId"), "examName", str(e, "examName"),
                "examIntro", str(e, "examIntro"), "questionCount", questions.size(), "questions", questions,
                "result", scored ? lng(ue, "userExamResult") : -1);
    }

    static Object paper(Call c) {
        long uid = c.uid();
        JsonObject e = exam(c);
        return exercise(c, e, newUserExam(c.store, uid, lng(e, "examId")));
    }

    static Object submitExercise(Call c) {
        long uid = c.uid();
        JsonObject e = exam(c);
        JsonObject ue = newUserExam(c.store, uid, lng(e, "examId"));
        score(e, ue, c.need("answers"));
        // the app lists the questions of this answer as the wrongly answered ones (答错的题目)
        JsonObject out = exercise(c, e, ue);
        for (java.util.Iterator<JsonElement> it = out.getAsJsonArray("questions").iterator(); it.hasNext(); ) {
            if (lng(it.next().getAsJsonObject(), "result") == 1) {
                it.remove();
            }
        }
        return out;
    }

    // ---- action plans ----

    static JsonObject stage(Call c, JsonObject s, long uid) {
        JsonObject us = null;
        for (JsonObject x : c.store.where("userStages", x -> lng(x, "uid") == uid && lng(x, "stageId") == lng(s, "stageId"))) {
            us = x;
        }
        JsonObject course = c.store.find("courses", "courseId", lng(s, "courseId"));
        JsonArray options = new JsonArray();
        for (JsonElement oe : s.getAsJsonArray("options")) {
            long optionId = lng(oe.getAsJsonObject(), "optionId");
            options.add(o("optionId", optionId, "content", str(oe.getAsJsonObject(), "content"),
                    "practiceCount", c.store.where("practices", p -> lng(p, "optionId") == optionId).size()));
        }
        return o("stageId", lng(s, "stageId"), "name", str(s, "name"), "intro", str(s, "intro"), "courseId", lng(s, "courseId"),
                "courseName", course == null ? "" : str(course, "title"), "chapterId", lng(s, "chapterId"), "options", options,
                "userStatus", us == null ? 0 : lng(us, "userStatus"), "userOptionId", us == null ? 0 : lng(us, "optionId"),
                "userStartTime", us == null ? 0 : lng(us, "userStartTime"));
    }

    static Object doingStages(Call c) {
        long uid = c.uid();
        long courseId = c.needLong("courseId");
        return array(c.store.where("stages", s -> lng(s, "courseId") == courseId).stream().map(s -> stage(c, s, uid)).toList());
    }

    static Object stageDetail(Call c) {
        long uid = c.uid();
        JsonObject s = c.store.get("stages", "stageId", c.needLong("stageId"), -1, "阶段不存在");
        JsonObject o = stage(c, s, uid);
        o.add("userPractices", array(c.store.where("practices", p -> lng(p, "uid") == uid && lng(p, "stageId") == lng(s, "stageId"))
                .stream().sorted(Comparator.comparingLong((JsonObject p) -> lng(p, "createTime")).reversed())
                .map(p -> practice(c, p)).toList()));
        return o;
    }

    /** Choosing an option starts the stage (userStatus 1 doing); practising it marks it done (2). */
    static Object chooseOption(Call c) {
        long uid = c.uid();
        JsonObject s = c.store.get("stages", "stageId", c.needLong("stageId"), -1, "阶段不存在");
        long optionId = c.needLong("optionId");
        boolean found = false;
        for (JsonElement oe : s.getAsJsonArray("options")) {
            found |= lng(oe.getAsJsonObject(), "optionId") == optionId;
        }
        if (!found) {
            throw new Fail(-1, "选项不存在");
        }
        c.store.remove("userStages", x -> lng(x, "uid") == uid && lng(x, "stageId") == lng(s, "stageId"));
        c.store.arr("userStages").add(o("uid", uid, "stageId", lng(s, "stageId"), "optionId", optionId, "userStatus", 1,
                "userStartTime", System.currentTimeMillis()));
        return null;
    }

    static Object userStages(Call c) {
        long uid = c.uid();
        JsonArray done = new JsonArray();
        JsonArray doing = new JsonArray();
        for (JsonObject us : c.store.where("userStages", x -> lng(x, "uid") == uid && lng(x, "optionId") != 0)) {
            JsonObject s = c.store.find("stages", "stageId", lng(us, "stageId"));
            if (s != null) {
                (lng(us, "userStatus") == 2 ? done : doing).add(stage(c, s, uid));
            }
        }
        return o("done", done, "doing", doing);
    }

    static JsonObject practice(Call c, JsonObject p) {
        long me = c.uidOrZero();
        JsonObject u = c.store.user(lng(p, "uid"));
        JsonObject user = u == null ? new JsonObject() : o("avatar", c.base + "/img/avatar/" + lng(u, "uid") + ".png",
                "gender", lng(u, "gender"), "realName", str(u, "realName"), "depts", u.get("depts"),
                "deptId", u.getAsJsonArray("depts").size() > 0 ? lng(u.getAsJsonArray("depts").get(0).getAsJsonObject(), "deptId") : 0);
        JsonObject o = p.deepCopy();
        o.add("user", user);
        o.addProperty("likeRel", liked(c.store, "practice", lng(p, "practiceId"), me));
        o.addProperty("likedCount", likeCount(c.store, "practice", lng(p, "practiceId")));
        o.addProperty("enterpriseId", u == null ? 0 : lng(u, "enterpriseId"));
        return o;
    }

    static Object addPractice(Call c) {
        long uid = c.uid();
        JsonObject s = c.store.get("stages", "stageId", c.needLong("stageId"), -1, "阶段不存在");
        long optionId = c.needLong("optionId");
        String content = c.need("content");
        if (content.length() > 500) {
            throw new Fail(-1, "内容不能超过500字");
        }
        JsonArray images = new JsonArray();
        for (String img : c.all("imageInfo")) {
            images.add(img.trim().startsWith("{") ? JsonParser.parseString(img) : o("origin", img, "mid", img, "grid", img));
        }
        JsonObject p = o("practiceId", c.store.nextId("practices", "practiceId"), "uid", uid, "stageId", lng(s, "stageId"),
                "optionId", optionId, "content", content, "createTime", System.currentTimeMillis(), "imageInfo", images);
        c.store.arr("practices").add(p);
        for (JsonObject us : c.store.where("userStages", x -> lng(x, "uid") == uid && lng(x, "stageId") == lng(s, "stageId"))) {
            us.addProperty("userStatus", 2);
        }
        return practice(c, p);
    }

    /** The app passes the practice id in the optionId slot; only the author may delete. */
    static Object deletePractice(Call c) {
        long uid = c.uid();
        long id = c.needLong("optionId");
        JsonObject p = c.store.find("practices", "practiceId", id);
        if (p == null) {
            throw new Fail(-1, "练习不存在");
        }
        if (lng(p, "uid") != uid) {
            throw new Fail(-1, "只能删除自己的练习");
        }
        c.store.remove("practices", x -> lng(x, "practiceId") == id);
        return null;
    }

    // ---- likes ----

    static boolean liked(Store st, String kind, long id, long uid) {
        return !st.where("likes", l -> kind.equals(str(l, "kind")) && lng(l, "id") == id && lng(l, "uid") == uid).isEmpty();
    }

    static int likeCount(Store st, String kind, long id) {
        return st.where("likes", l -> kind.equals(str(l, "kind")) && lng(l, "id") == id).size();
    }

    static Object like(Call c, String kind, long id, boolean on) {
        long uid = c.uid();
        if ("comment".equals(kind) ? c.store.find("comments", "commentId", id) == null : c.store.find("practices", "practiceId", id) == null) {
            throw new Fail(-1, "内容不存在");
        }
        if (on && !liked(c.store, kind, id, uid)) {
            c.store.arr("likes").add(o("kind", kind, "id", id, "uid", uid, "createTime", System.currentTimeMillis()));
        } else if (!on) {
            c.store.remove("likes", l -> kind.equals(str(l, "kind")) && lng(l, "id") == id && lng(l, "uid") == uid);
        }
        return o("likedCount", likeCount(c.store, kind, id), "likeRel", on);
    }

    // ---- comments (sourceType 1 course, 2 book) ----

    static JsonObject commentUser(Call c, long uid) {
        JsonObject u = c.store.user(uid);
        return o("uid", uid, "empName", u == null ? "" : str(u, "empName"), "realName", u == null ? "" : str(u, "realName"),
                "avatar", c.base + "/img/avatar/" + uid + ".png");
    }

    static JsonObject comment(Call c, JsonObject raw, boolean withReplies) {
        long me = c.uidOrZero();
        long id = lng(raw, "commentId");
        JsonObject o = o("commentId", id, "content", str(raw, "content"), "createTime", lng(raw, "createTime"),
                "likeRel", liked(c.store, "comment", id, me), "isCanDelete", lng(raw, "uid") == me,
                "likedCount", likeCount(c.store, "comment", id), "user", commentUser(c, lng(raw, "uid")),
                "sourceType", lng(raw, "sourceType"), "sourceId", lng(raw, "sourceId"));
        JsonArray likeUsers = new JsonArray();
        for (JsonObject l : c.store.where("likes", l -> "comment".equals(str(l, "kind")) && lng(l, "id") == id)) {
            likeUsers.add(commentUser(c, lng(l, "uid")));
        }
        o.add("likeUsers", likeUsers);
        if (lng(raw, "parentId") > 0) {
            JsonObject parent = c.store.find("comments", "commentId", lng(raw, "parentId"));
            o.addProperty("parentCommentId", lng(raw, "parentId"));
            o.add("parentUser", parent == null ? null : commentUser(c, lng(parent, "uid")));
        } else {
            List<JsonObject> replies = replies(c, id);
            o.addProperty("replyCount", replies.size());
            if (withReplies) {
                o.add("replys", array(replies.subList(0, Math.min(3, replies.size()))));
            }
        }
        return o;
    }

    /** Replies of a top comment (and replies to those), oldest first. */
    static List<JsonObject> replies(Call c, long topId) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = c.store.list("comments");
        all.sort(Comparator.comparingLong(x -> lng(x, "createTime")));
        for (JsonObject x : all) {
            long p = lng(x, "parentId");
            while (p > 0) {
                if (p == topId) {
                    out.add(comment(c, x, false));
                    break;
                }
                JsonObject parent = c.store.find("comments", "commentId", p);
                p = parent == null ? 0 : lng(parent, "parentId");
            }
        }
        return out;
    }

    static void checkSource(Call c, long type, long id) {
        if (type == 1) {
            ContentApi.course(c.store, id);
        } else if (type == 2) {
            c.store.get("books", "bookId", id, -2003, "该书已下架");
        } else {
            throw new Fail(-1, "不支持的评论对象");
        }
    }

    static Object listComments(Call c) {
        c.user();
        long type = c.needLong("sourceType");
        long id = c.needLong("sourceId");
        checkSource(c, type, id);
        List<JsonObject> top = c.store.where("comments", x -> lng(x, "sourceType") == type && lng(x, "sourceId") == id && lng(x, "parentId") == 0);
        top.sort(Comparator.comparingLong((JsonObject x) -> lng(x, "createTime")).reversed());
        return page(top.stream().map(x -> comment(c, x, true)).toList(), c.l("offset", 0), c.l("count", 20));
    }

    static Object addComment(Call c) {
        long uid = c.uid();
        long type = c.needLong("sourceType");
        long id = c.needLong("sourceId");
        checkSource(c, type, id);
        String content = c.need("content");
        if (content.length() > 500) {
            throw new Fail(-1, "评论不能超过500字");
        }
        long parent = c.l("parentId", 0);
        if (parent > 0) {
            JsonObject p = c.store.find("comments", "commentId", parent);
            if (p == null || lng(p, "sourceType") != type || lng(p, "sourceId") != id) {
                throw new Fail(-1, "评论不存在");
            }
        }
        JsonObject raw = o("commentId", c.store.nextId("comments", "commentId"), "sourceType", type, "sourceId", id,
                "uid", uid, "content", content, "createTime", System.currentTimeMillis(), "parentId", parent);
        c.store.arr("comments").add(raw);
        return comment(c, raw, true);
    }

    static JsonObject comment(Call c) {
        c.user();
        JsonObject raw = c.store.find("comments", "commentId", c.needLong("commentId"));
        if (raw == null || lng(raw, "sourceType") != c.needLong("sourceType") || lng(raw, "sourceId") != c.needLong("sourceId")) {
            throw new Fail(-1, "评论不存在");
        }
        return raw;
    }

    static Object deleteComment(Call c) {
        long uid = c.uid();
        JsonObject raw = comment(c);
        if (lng(raw, "uid") != uid) {
            throw new Fail(-1, "只能删除自己的评论");
        }
        long id = lng(raw, "commentId");
        List<Long> gone = new ArrayList<>(List.of(id));
        for (JsonObject r : replies(c, id)) {
            gone.add(lng(r, "commentId"));
        }
        c.store.remove("comments", x -> gone.contains(lng(x, "commentId")));
        c.store.remove("likes", l -> "comment".equals(str(l, "kind")) && gone.contains(lng(l, "id")));
        return null;
    }
}
