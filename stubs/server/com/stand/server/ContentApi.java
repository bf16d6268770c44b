// Stand-in for the app's backend: courses, chapters, lessons, books, categories, learning-stage
// discovery modules, slides, search, study lists and live courses, read from data.json and
// decorated per user (bought, subscribed, progress, play URLs on this server's own address).
package com.stand.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stand.server.StandInServer.Call;
import com.stand.server.StandInServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.stand.server.Store.array;
import static com.stand.server.Store.contains;
import static com.stand.server.Store.feedItem;
import static com.stand.server.Store.lng;
import static com.stand.server.Store.o;
import static com.stand.server.Store.page;
import static com.stand.server.Store.str;

/**
 * Registers content routes and builds each answer from records in the shared Store, decorated for
 * the calling user. course, lesson and book deep-copy a raw record and add cover URLs on this
 * server's base, progress from playRecords and relation flags from subs and favors; lesson and
 * book add play URLs from Media only where the store's canPlay checks allow. List routes filter
 * with store.where, decorate each hit and cut a page by offset and count. Live courses are those
 * with mediaType 3: their lessons' startTime and endTime set each lesson's status, and signatures
 * come from store.sign.
 */
final class ContentApi {

    static final long NEW_MS = 30L * 24 * 3600 * 1000;

    private ContentApi() {
    }

    static void register(StandInServer s) {
        s.route("/api/course/v1/categories", ContentApi::categories);
        s.route("/api/course/v1/listCourses", c -> page(courses(c, x -> (c.l("categoryId", 0) <= 0
                || lng(x, "categoryId") == c.l("categoryId", 0)) && lng(x, "mediaType") != 3), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/course/v1/listCoursesByLearningStages", ContentApi::coursesByStage);
        s.route("/api/course/v1/categoriesLearningStages", ContentApi::categoriesByStage);
        s.route("/api/course/v1/corpTags", c -> {
            c.user();
            return array(c.store.where("corpTags", t -> lng(t, "enterpriseType") == c.l("enterpriseType", 1)).stream()
                    .map(t -> o("tagId", lng(t, "tagId"), "name", str(t, "name"))).toList());
        });
        s.route("/api/course/v1/listCorpCourses", ContentApi::corpCourses);
        s.route("/api/course/v1/courseDetail", c -> course(c, course(c.store, c.needLong("courseId"))));
        s.route("/api/course/v1/listLessons", ContentApi::listLessons);
        s.route("/api/course/v2/courseItems", ContentApi::courseItems);
        s.route("/api/course/v1/lessonDetail", ContentApi::lessonDetail);
        s.route("/api/book/v1/categories", c -> array(c.store.list("bookCategories").stream()
                .map(x -> o("categoryId", lng(x, "categoryId"), "categoryName", str(x, "categoryName"))).toList()));
        s.route("/api/book/v1/listBooks", c -> page(books(c, x -> c.l("categoryId", 0) <= 0
                || lng(x, "categoryId") == c.l("categoryId", 0)), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/book/v1/bookDetail", c -> book(c, c.store.get("books", "bookId", c.needLong("bookId"), -2003, "该书已下架")));
        s.route("/api/playCount/v1/reportPlayCount", ContentApi::reportPlayCount);
        s.route("/api/config/v1/listSlidesByLearningStages", c -> array(c.store.where("slides",
                x -> contains(x, "learningStagesIds", c.l("learningStagesId", 0))).stream().map(x -> slide(c, x)).toList()));
        s.route("/api/config/v1/getBanner", c -> slide(c, c.store.db.getAsJsonObject("banner")));
        s.route("/api/search/v1/learningStagesConfig", ContentApi::hotWords);
        s.route("/api/search/v1/config", ContentApi::hotWords);
        s.route("/api/search/v1/complexSearch", ContentApi::search);
        s.route("/api/discover/v1/moduleDataByLearningStages", ContentApi::module);
        s.route("/api/discover/v1/listFreeByLearningStagtes", c -> page(feed(courses(c, x -> lng(x, "isFree") == 1
                && lng(x, "mediaType") != 3 && contains(x, "learningStagesIds", c.l("learningStagesId", 0))), 1), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/discover/v1/listFree", c -> page(feed(courses(c, x -> lng(x, "isFree") == 1
                && lng(x, "mediaType") != 3), 1), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/discover/v1/listEnjoyCourses", c -> page(courses(c, x -> lng(x, "isVip") == 1), c.l("offset", 0), c.l("count", 20)));
        s.route("/api/studylist/v1/studyListDetail", c -> studyList(c, c.store.get("studyLists", "listId", c.needLong("listId"), -2001, "书单已下架")));
        s.route("/api/studylist/v1/listStudyListItems", ContentApi::studyListItems);
        s.route("/api/course/v2/liveCourses", ContentApi::liveCourses);
        s.route("/api/course/v2/liveLessons", ContentApi::liveLessons);
        s.route("/api/course/v2/gainSign", ContentApi::gainSign);
        s.route("/api/course/v2/gainPlayBackToken", ContentApi::playbackToken);
    }

    // ---- decoration ----

    static JsonObject course(Store store, long id) {
        return store.get("courses", "courseId", id, -2001, "该课程已下架");
    }

    static void covers(Call c, JsonObject o, String kind, long id, String... fields) {
        for (String f : fields) {
            o.addProperty(f, c.base + "/img/" + (f.startsWith("big") ? "big" + kind : kind) + "/" + id + ".png");
        }
    }

    static List<JsonObject> lessonsOf(Store store, long courseId) {
        List<JsonObject> out = store.where("lessons", l -> lng(l, "courseId") == courseId);
        out.sort(Comparator.comparingLong(l -> lng(l, "order")));
        return out;
    }

    static JsonObject record(Store store, long uid, String kind, String idField, long id) {
        for (JsonObject r : store.list("playRecords")) {
            if (lng(r, "uid") == uid && kind.equals(str(r, "kind")) && lng(r, idField) == id) {
                return r;
            }
        }
        return null;
    }

    /** CourseBean for the calling user. */
    static JsonObject course(Call c, JsonObject raw) {
        Store st = c.store;
        long uid = c.uidOrZero();
        long id = lng(raw, "courseId");
        JsonObject o = raw.deepCopy();
        covers(c, o, "course", id, "cover", "bigCover", "smallCover");
        o.addProperty("lecturerAvatar", c.base + "/img/lecturer/" + lng(raw, "lecturerId") + ".png");
        List<JsonObject> lessons = lessonsOf(st, id);
        int learnt = 0;
        for (JsonObject l : lessons) {
            if (record(st, uid, "lesson", "lessonId", lng(l, "lessonId")) != null) {
                learnt++;
            }
        }
        o.addProperty("totalCount", lessons.size());
        o.addProperty("updateCount", lessons.size());
        o.addProperty("learntCount", learnt);
        o.addProperty("progress", lessons.isEmpty() ? 0 : Math.round(learnt * 100.0 / lessons.size()));
        o.addProperty("firstPlay", learnt == 0 ? 1 : 0);
        JsonObject cat = st.find("categories", "categoryId", lng(raw, "categoryId"));
        o.addProperty("categoryName", cat == null ? "" : str(cat, "categoryName"));
        o.addProperty("hasBrought", uid > 0 && st.bought(uid, id) ? 1 : 0);
        o.addProperty("subRel", uid > 0 && !st.where("subs", s -> lng(s, "uid") == uid && lng(s, "type") == 1 && lng(s, "id") == id).isEmpty());
        o.addProperty("shelfStatus", 1);
        o.addProperty("isNew", System.currentTimeMillis() - lng(raw, "latestUpdateTime") < NEW_MS ? 1 : 0);
        o.addProperty("doingStageCount", st.where("userStages", s -> lng(s, "uid") == uid && lng(s, "userStatus") == 1
                && st.find("stages", "stageId", lng(s, "stageId")) != null
                && lng(st.find("stages", "stageId", lng(s, "stageId")), "courseId") == id).size());
        o.addProperty("remindCount", 0);
        o.addProperty("lessonDate", "");
        o.remove("learningStagesIds");
        return o;
    }

    /** LessonBean for the calling user; play URLs only where the user may play. */
    static JsonObject lesson(Call c, JsonObject raw) {
        Store st = c.store;
        JsonObject user = c.userOrNull();
        long uid = user == null ? 0 : lng(user, "uid");
        long id = lng(raw, "lessonId");
        JsonObject o = raw.deepCopy();
        JsonObject course = st.find("courses", "courseId", lng(raw, "courseId"));
        o.addProperty("lessonCode", "L" + id);
        o.addProperty("courseCode", course == null ? "" : str(course, "courseCode"));
        o.addProperty("subTitle", str(raw, "intro"));
        covers(c, o, "lesson", id, "cover", "bigCover", "midCover", "smallCover", "bigGridCover", "smallGridCover", "tinyGridCover");
        boolean may = st.canPlayLesson(user, raw);
        long seconds = Math.max(1, lng(raw, "duration") / 1000);
        o.addProperty("duration", seconds); // the app reads durations in seconds (data.json holds ms)
        String url = may && o.get("hasAudio").getAsBoolean() ? Media.url(c, "lesson-audio", id, uid, true) : "";
        o.addProperty("playUrlAac64", url);
        o.addProperty("playUrlAac24", url);
        o.addProperty("downloadSize", Media.wavLength(seconds));
        if (o.get("hasVideo").getAsBoolean()) {
            JsonArray defs = new JsonArray();
            defs.add(o("name", "标清", "code", "SD", "size", Media.wavLength(seconds)));
            defs.add(o("name", "高清", "code", "HD", "size", Media.wavLength(seconds)));
            o.add("definitions", defs);
        }
        JsonObject rec = record(st, uid, "lesson", "lessonId", id);
        o.addProperty("progress", rec == null ? 0 : Math.min(100, Math.round(lng(rec, "location") * 100.0 / seconds)));
        o.addProperty("favorRel", !st.where("favors", f -> lng(f, "uid") == uid && lng(f, "type") == 3 && lng(f, "id") == id).isEmpty());
        o.addProperty("audioId", id);
        o.addProperty("articleId", 0);
        o.addProperty("isNew", System.currentTimeMillis() - lng(raw, "createTime") < NEW_MS ? 1 : 0);
        o.addProperty("content", str(raw, "intro"));
        long examId = lng(raw, "examId");
        o.addProperty("examId", examId);
        JsonObject ue = StudyApi.latestUserExam(st, uid, examId);
        o.addProperty("userExamId", ue == null ? -1 : lng(ue, "userExamId"));
        if (raw.has("roomId")) {
            // live lessons: 0 not started yet, 1 on air (started, before its endTime), 2 finished (playback)
            boolean onAir = System.currentTimeMillis() < lng(raw, "endTime");
            o.addProperty("startTimeDes", timeDes(lng(raw, "startTime")));
            o.addProperty("status", lng(raw, "startTime") > System.currentTimeMillis() ? 0 : onAir ? 1 : 2);
            // the live lesson rows read these: liveStatus 0 not started, 1 live, 3 playback; "date[weekday]", "start-end"
            long t = lng(raw, "startTime");
            o.addProperty("liveStatus", t > System.currentTimeMillis() ? 0 : onAir ? 1 : 3);
            o.addProperty("rank", lng(raw, "order"));
            o.addProperty("lessonDateDes", new java.text.SimpleDateFormat("yyyy-MM-dd[EEE]", java.util.Locale.CHINA).format(new java.util.Date(t)));
            java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
            o.addProperty("lessonTimeDes", hm.format(new java.util.Date(t)) + "-" + hm.format(new java.util.Date(t + 3600000)));
        }
        o.addProperty("examResult", ue == null || !ue.has("userExamResult") ? -1 : lng(ue, "userExamResult"));
        return o;
    }

    /** BookBean for the calling user. */
    static JsonObject book(Call c, JsonObject raw) {
        Store st = c.store;
        JsonObject user = c.userOrNull();
        long uid = user == null ? 0 : lng(user, "uid");
        long id = lng(raw, "bookId");
        JsonObject o = raw.deepCopy();
        covers(c, o, "book", id, "cover", "bigCover", "midCover", "smallCover", "tinyGridCover");
        long seconds = Math.max(1, lng(raw, "duration") / 1000);
        o.addProperty("duration", seconds);
        String url = st.canPlayBook(user, raw) ? Media.url(c, "book-audio", id, uid, true) : "";
        o.addProperty("playUrlAac64", url);
        o.addProperty("playUrlAac24", url);
        o.addProperty("downloadSize", Media.wavLength(seconds));
        JsonObject rec = record(st, uid, "book", "bookId", id);
        o.addProperty("progress", rec == null ? 0 : Math.min(100, Math.round(lng(rec, "location") * 100.0 / seconds)));
        o.addProperty("favorRel", !st.where("favors", f -> lng(f, "uid") == uid && lng(f, "type") == 2 && lng(f, "id") == id).isEmpty());
        o.addProperty("subStudylist", st.where("subs", s -> lng(s, "uid") == uid && lng(s, "type") == 6
                && st.find("studyLists", "listId", lng(s, "id")) != null
                && contains(st.find("studyLists", "listId", lng(s, "id")), "bookIds", id)).isEmpty() ? 0 : 1);
        o.addProperty("shelfStatus", 1);
        o.addProperty("isNew", System.currentTimeMillis() - lng(raw, "createTime") < NEW_MS ? 1 : 0);
        return o;
    }

    static List<JsonObject> courses(Call c, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject raw : c.store.where("courses", p)) {
            out.add(course(c, raw));
        }
        return out;
    }

    static List<JsonObject> books(Call c, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject raw : c.store.where("books", p)) {
            out.add(book(c, raw));
        }
        return out;
    }

    static List<JsonObject> feed(List<JsonObject> items, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : items) {
            out.add(feedItem(type, i));
        }
        return out;
    }

    static JsonObject slide(Call c, JsonObject raw) {
        return o("cover", c.base + "/img/slide/" + lng(raw, "slideId") + ".png", "intro", str(raw, "intro"),
                "link", str(raw, "link"), "openLinkType", lng(raw, "openLinkType"));
    }

    // ---- handlers ----

    static Object categories(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject cat : c.store.list("categories")) {
            long id = lng(cat, "categoryId");
            out.add(o("categoryId", id, "categoryName", str(cat, "categoryName"),
                    "courseCount", c.store.where("courses", x -> lng(x, "categoryId") == id).size()));
        }
        return out;
    }

    static Object categoriesByStage(Call c) {
        long stage = c.needLong("learningStagesId");
        JsonArray out = new JsonArray();
        for (JsonObject cat : c.store.where("categories", x -> contains(x, "learningStagesIds", stage))) {
            long id = lng(cat, "categoryId");
            out.add(o("categoryId", id, "categoryName", str(cat, "categoryName"), "courseCount",
                    c.store.where("courses", x -> lng(x, "categoryId") == id && contains(x, "learningStagesIds", stage)).size()));
        }
        return out;
    }

    static Object coursesByStage(Call c) {
        long stage = c.needLong("learningStagesId");
        long cat = c.l("categoryId", 0);
        return page(courses(c, x -> contains(x, "learningStagesIds", stage) && lng(x, "mediaType") != 3
                && (cat <= 0 || lng(x, "categoryId") == cat)), c.l("offset", 0), c.l("count", 20));
    }

    /** enterpriseType 1: the user's enterprise's own courses; 3: public courses. */
    static Object corpCourses(Call c) {
        JsonObject user = c.user();
        long type = c.l("enterpriseType", 1);
        long corp = c.l("corpId", lng(user, "enterpriseId"));
        long tag = c.l("corpTagId", 0);
        if (type == 1 && !contains(user, "enterpriseIds", corp)) {
            throw new Fail(-2014, "企业信息不存在");
        }
        return page(courses(c, x -> lng(x, "enterpriseType") == type && (type != 1 || lng(x, "corpId") == corp)
                && (tag <= 0 || lng(x, "corpTagId") == tag)), c.l("offset", 0), c.l("count", 20));
    }

    /** type 1 audio lessons, 2 video lessons; playable=1 leaves out previews not yet open. */
    static Object listLessons(Call c) {
        long id = c.needLong("courseId");
        course(c.store, id);
        long type = c.l("type", 0);
        boolean playable = c.l("playable", 0) == 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lessonsOf(c.store, id)) {
            if ((type == 1 && !l.get("hasAudio").getAsBoolean()) || (type == 2 && !l.get("hasVideo").getAsBoolean())
                    || (playable && lng(l, "prevue") == 1)) {
                continue;
            }
            out.add(lesson(c, l));
        }
        return page(out, c.l("offset", 0), c.l("count", 20));
    }

    /** Chapters (type 4) followed by their lessons (type 3, with rank); fetchMode 1 lists in course order, 0 the other way round. */
    static Object courseItems(Call c) {
        long id = c.needLong("courseId");
        JsonObject course = course(c.store, id);
        List<JsonObject> lessons = lessonsOf(c.store, id);
        List<JsonObject> chapters = c.store.where("chapters", x -> lng(x, "courseId") == id);
        boolean descending = c.l("fetchMode", 1) == 0;
        if (descending) {
            java.util.Collections.reverse(lessons);
            java.util.Collections.reverse(chapters);
        }
        List<JsonObject> items = new ArrayList<>();
        // a lesson's rank is its place in the course, whichever way the list runs
        int rank = descending ? lessons.size() + 1 : 0;
        if (lng(course, "enableChapter") == 1) {
            for (JsonObject ch : chapters) {
                items.add(feedItem(4, o("name", str(ch, "name"), "chapterId", lng(ch, "chapterId"))));
                for (JsonObject l : lessons) {
                    if (lng(l, "chapterId") == lng(ch, "chapterId")) {
                        JsonObject lo = lesson(c, l);
                        lo.addProperty("rank", descending ? --rank : ++rank);
                        items.add(feedItem(3, lo));
                    }
                }
            }
        } else {
            for (JsonObject l : lessons) {
                JsonObject lo = lesson(c, l);
                lo.addProperty("rank", descending ? --rank : ++rank);
                items.add(feedItem(3, lo));
            }
        }
        return page(items, c.l("offset", 0), c.l("count", 20));
    }

    static Object lessonDetail(Call c) {
        JsonObject l = c.store.get("lessons", "lessonId", c.needLong("lessonId"), -2002, "该课时已下架");
        JsonObject o = lesson(c, l);
        o.add("course", course(c, course(c.store, lng(l, "courseId"))));
        return o;
    }

    /** objType 1 course, 2 book, 3 lesson: the play count goes up by one. */
    static Object reportPlayCount(Call c) {
        long id = c.needLong("objId");
        long type = c.l("objType", 3);
        String coll = type == 1 ? "courses" : type == 2 ? "books" : "lessons";
        String idField = type == 1 ? "courseId" : type == 2 ? "bookId" : "lessonId";
        JsonObject o = c.store.get(coll, idField, id, -2001, "资源不存在");
        o.addProperty("playCount", lng(o, "playCount") + 1);
        if (type == 3) {
            JsonObject course = c.store.find("courses", "courseId", lng(o, "courseId"));
            if (course != null) {
                course.addProperty("playCount", lng(course, "playCount") + 1);
            }
        }
        return o("playCount", lng(o, "playCount"));
    }

    static Object hotWords(Call c) {
        return o("hotWords", c.store.db.get("hotWords"));
    }

    static boolean matches(JsonObject o, String kw, String... fields) {
        for (String f : fields) {
            if (str(o, f).toLowerCase().contains(kw)) {
                return true;
            }
        }
        return false;
    }

    static String context(JsonObject o, String kw) {
        for (String f : new String[]{"title", "subTitle", "intro", "lecturer", "author", "content"}) {
            if (str(o, f).toLowerCase().contains(kw)) {
                return str(o, f);
            }
        }
        return "";
    }

    /** type 1 courses, 2 books, none: both sections with the first 3 each; sections are feed items 1 and 2. */
    static Object search(Call c) {
        String kw = c.need("keyword").toLowerCase();
        Long type = c.s("type") == null || c.s("type").isEmpty() ? null : c.l("type", 0);
        long offset = c.l("offset", 0);
        long count = c.s("count") == null || c.s("count").isEmpty() ? 3 : c.l("count", 3);
        JsonArray sections = new JsonArray();
        if (type == null || type == 1) {
            List<JsonObject> found = courses(c, x -> matches(x, kw, "title", "subTitle", "intro", "lecturer"));
            found.forEach(x -> x.addProperty("searchContext", context(x, kw)));
            sections.add(feedItem(1, page(found, offset, count)));
        }
        if (type == null || type == 2) {
            List<JsonObject> found = books(c, x -> matches(x, kw, "title", "subTitle", "intro", "author", "lecturer"));
            found.forEach(x -> x.addProperty("searchContext", context(x, kw)));
            sections.add(feedItem(2, page(found, offset, count)));
        }
        return o("totalCount", sections.size(), "dataList", sections);
    }

    static JsonObject module(String title, JsonElement data) {
        return o("title", title, "data", data);
    }

    /** The discovery modules of a learning stage: 1 courses, 2 books, 3 free courses, 4 study lists, 5 a class, 6 VIP courses. */
    static Object module(Call c) {
        long type = c.needLong("moduleType");
        long stage = c.l("learningStagesId", 0);
        java.util.function.Predicate<JsonObject> inStage = x -> stage <= 0 || contains(x, "learningStagesIds", stage);
        switch ((int) type) {
            case 1: {
                List<JsonObject> list = courses(c, x -> inStage.test(x) && lng(x, "mediaType") != 3);
                int i = 0;
                for (JsonObject x : list) {
                    x.addProperty("index", ++i);
                    x.addProperty("moduleName", "精品课程");
                }
                return module("精品课程", array(list));
            }
            case 2:
                return module("精选好书", array(books(c, x -> true)));
            case 3:
                return module("免费好课", array(feed(courses(c, x -> inStage.test(x) && lng(x, "isFree") == 1 && lng(x, "mediaType") != 3), 1)));
            case 4: {
                List<JsonObject> lists = new ArrayList<>();
                for (JsonObject l : c.store.where("studyLists", inStage::test)) {
                    lists.add(feedItem(6, studyList(c, l)));
                }
                return module("推荐书单", array(lists));
            }
            case 5: {
                long uid = c.uid();
                List<JsonObject> mine = c.store.where("classes", x -> contains(x, "memberUids", uid));
                if (mine.isEmpty()) {
                    return module("我的班级", null);
                }
                JsonObject k = mine.get(0);
                JsonArray contents = new JsonArray();
                for (long id : Store.ids(k, "courseIds")) {
                    contents.add(feedItem(1, course(c, course(c.store, id))));
                }
                for (long id : Store.ids(k, "bookIds")) {
                    contents.add(feedItem(2, book(c, c.store.get("books", "bookId", id, -2003, "该书已下架"))));
                }
                return module("我的班级", o("classId", lng(k, "classId"), "classCode", str(k, "classCode"),
                        "className", str(k, "className"), "studentCount", Store.ids(k, "memberUids").size(),
                        "intro", str(k, "intro"), "cover", c.base + "/img/class/" + lng(k, "classId") + ".png", "contents", contents));
            }
            case 6: {
                List<JsonObject> vip = courses(c, x -> lng(x, "isVip") == 1);
                JsonObject m = module("会员优享", array(vip.subList(0, Math.min(3, vip.size()))));
                m.addProperty("hasMore", vip.size() > 3);
                return m;
            }
            default:
                throw new Fail(-1, "模块不存在");
        }
    }

    static JsonObject studyList(Call c, JsonObject raw) {
        long uid = c.uidOrZero();
        long id = lng(raw, "listId");
        return o("listId", id, "subRel", !c.store.where("subs", s -> lng(s, "uid") == uid && lng(s, "type") == 6 && lng(s, "id") == id).isEmpty(),
                "type", lng(raw, "type"), "title", str(raw, "title"), "subTitle", str(raw, "subTitle"), "intro", str(raw, "intro"),
                "cover", c.base + "/img/list/" + id + ".png", "rectCover", c.base + "/img/biglist/" + id + ".png",
                "createTime", lng(raw, "createTime"));
    }

    static Object studyListItems(Call c) {
        JsonObject list = c.store.get("studyLists", "listId", c.needLong("listId"), -2001, "书单已下架");
        List<JsonObject> items = new ArrayList<>();
        for (long id : Store.ids(list, "bookIds")) {
            JsonObject b = c.store.find("books", "bookId", id);
            if (b != null) {
                items.add(feedItem(2, book(c, b)));
            }
        }
        return page(items, c.l("offset", 0), c.l("count", 20));
    }

    // ---- live courses (mediaType 3; lessons carry roomId and startTime) ----

    static String timeDes(long ms) {
        return new java.text.SimpleDateFormat("MM月dd日 HH:mm").format(new java.util.Date(ms));
    }

    static Object liveCourses(Call c) {
        long cat = c.l("categoryId", -1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : courses(c, x -> lng(x, "mediaType") == 3 && (cat <= 0 || lng(x, "categoryId") == cat))) {
            long id = lng(x, "courseId");
            JsonObject next = nextLesson(c.store, id);
            x.addProperty("saledCount", lng(x, "personCount"));
            x.addProperty("startTimeDes", next == null ? "已结束" : timeDes(lng(next, "startTime")));
            x.addProperty("lessonMinutes", lessonsOf(c.store, id).stream().mapToLong(l -> lng(l, "duration")).sum() / 60000);
            out.add(x);
        }
        return page(out, c.l("offset", 0), c.l("count", 20));
    }

    static JsonObject nextLesson(Store st, long courseId) {
        long now = System.currentTimeMillis();
        JsonObject best = null;
        for (JsonObject l : lessonsOf(st, courseId)) {
            if (lng(l, "startTime") > now && (best == null || lng(l, "startTime") < lng(best, "startTime"))) {
                best = l;
            }
        }
        return best;
    }

    static Object liveLessons(Call c) {
        JsonObject user = c.user();
        long id = c.needLong("courseId");
        JsonObject course = course(c.store, id);
        if (lng(course, "mediaType") != 3) {
            throw new Fail(-2001, "该直播课已下架");
        }
        long now = System.currentTimeMillis();
        List<JsonObject> lessons = new ArrayList<>();
        int finished = 0;
        for (JsonObject l : lessonsOf(c.store, id)) {
            JsonObject lo = lesson(c, l);
            finished += lng(l, "startTime") <= now ? 1 : 0;
            lessons.add(lo);
        }
        JsonObject page = page(lessons, c.l("offset", 0), c.l("count", 20));
        page.addProperty("finishedCount", finished);
        JsonObject next = nextLesson(c.store, id);
        if (next != null) {
            long t = lng(next, "startTime");
            page.add("nextLesson", o("roomId", lng(next, "roomId"), "startTimeDes", timeDes(t), "title", str(next, "title"),
                    "startTime", t, "lessonDate", t,
                    "lessonDateDes", new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date(t)),
                    "lessonTimeDes", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(t))));
        }
        page.addProperty("userRole", 0);
        page.addProperty("sign", c.store.sign("live/" + id + "/" + lng(user, "uid")));
        return page;
    }

    static Object gainSign(Call c) {
        c.user();
        long room = c.needLong("room_id");
        if (c.store.where("lessons", l -> lng(l, "roomId") == room).isEmpty()) {
            throw new Fail(-2001, "直播间不存在");
        }
        String text = "room_id=" + room + "&user_avatar=" + c.s("user_avatar") + "&user_name=" + c.s("user_name")
                + "&user_number=" + c.need("user_number") + "&uid=" + c.s("uid");
        return o("sign", c.store.sign(text));
    }

    static Object playbackToken(Call c) {
        c.user();
        long room = c.needLong("roomId");
        List<JsonObject> l = c.store.where("lessons", x -> lng(x, "roomId") == room);
        if (l.isEmpty()) {
            throw new Fail(-2001, "直播间不存在");
        }
        if (lng(l.get(0), "startTime") > System.currentTimeMillis()) {
            throw new Fail(-1, "直播尚未开始，暂无回放");
        }
        return new com.google.gson.JsonPrimitive(c.store.sign("playback/" + room));
    }
}
