// Stand-in for the live SDK's playback server: the room info of a recorded class (its video and its
// signal file), the room's expressions, and the signal file itself (one JSON message per line).
// Answers are {code, msg, data} with code 0 for success, as the playback data loader reads them.
package com.stand.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stand.server.StandInServer.Call;
import com.stand.server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.stand.server.Store.lng;
import static com.stand.server.Store.o;
import static com.stand.server.Store.str;

final class Playback {

    private static final String[] EXPRESSIONS = {"smile", "微笑", "like", "赞", "clap", "鼓掌"};

    private Playback() {
    }

    static void register(StandInServer s) {
        s.route("/web/playback/getPlayInfo", Playback::playInfo);
        s.route("/web/playback/getExpressions", Playback::expressions);
        s.prefix("/web/playback/signal/", Playback::signal);
    }

    /** The live lesson of a room, or null; the token must be the one gainPlayBackToken gave. */
    static JsonObject lesson(Call c, long room) {
        List<JsonObject> l = c.store.where("lessons", x -> lng(x, "roomId") == room);
        if (l.isEmpty() || !c.store.sign("playback/" + room).equals(c.s("token"))) {
            return null;
        }
        return l.get(0);
    }

    static Object playInfo(Call c) {
        long room = c.l("room_id", 0);
        JsonObject lesson = lesson(c, room);
        if (lesson == null) {
            return answer(1, "回放不存在或凭证无效", null);
        }
        long id = lng(lesson, "lessonId");
        // The media is signed with the room in place of a user, so the player needs no cookie.
        String video = Media.url(c, "lesson-video", id, room, true);
        JsonObject signal = o("all", o("url", c.base + "/web/playback/signal/" + room + ".json?token=" + c.s("token")));
        return answer(0, "", o("video_url", video, "audio_url", null, "signal", signal));
    }

    static Object expressions(Call c) {
        if (lesson(c, c.l("room_id", 0)) == null) {
            return answer(1, "回放不存在或凭证无效", null);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < EXPRESSIONS.length; i += 2) {
            list.add(o("key", EXPRESSIONS[i], "name", EXPRESSIONS[i + 1], "url", c.base + "/img/expression/" + (i / 2 + 1) + ".png"));
        }
        return answer(0, "", o("expression", list));
    }

    /** The recorded messages: the teacher comes in, sets the notice and greets, one per 2 s. */
    static Object signal(Call c) {
        long room = Media.tail(c.path);
        JsonObject lesson = lesson(c, room);
        Reply r = new Reply();
        if (lesson == null) {
            r.status = 404;
            return r;
        }
        JsonObject teacher = o("id", "t" + room, "name", str(lesson, "title") + " 讲师", "type", 1);
        String lines = o("offset_timestamp", 0, "message_type", "user_in", "user", teacher) + "\n"
                + o("offset_timestamp", 2, "message_type", "notice_change", "content", str(lesson, "title"), "link", "") + "\n"
                + o("offset_timestamp", 4, "message_type", "message_send", "from", teacher, "content", "大家好，课程开始") + "\n";
        r.headers.put("Content-Type", "application/json; charset=utf-8");
        r.body = lines.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Reply answer(int code, String msg, JsonObject data) {
        Reply r = new Reply();
        r.headers.put("Content-Type", "application/json; charset=utf-8");
        r.body = o("code", code, "msg", msg, "data", data).toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }
}
