/*
 * Keeps the recorded signals sorted by offset, with a cursor into them. Each position update sends
 * every signal whose offset is at or below the position to every registered mock server, once.
 * Alongside, keepState folds user, notice and shape signals into maps, so the query methods can
 * answer as a live server would. Moving backwards resets the cursor and that state, sends a clear
 * signal, then replays from the first signal. The public methods that touch signals or state are
 * synchronized on the engine, so updates, seeks and queries never interleave.
 */
package com.ixtavan.player.sae;

import com.ixtavan.player.playback.mockserver.LPMockWSServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replays a recorded class. Each signal is a server message with an "offset_timestamp" (seconds
 * from the start of the recording); the player's position decides which signals are due, and
 * the due ones go to the mock servers in time order. Going back replays from the start after a
 * "mock_clear_cache" signal, so the room rebuilds its state for the new position.
 */
public class SAEngine {
    private static final String OFFSET = "offset_timestamp";
    private static final String TYPE = "message_type";

    /**
     * Copy-on-write, so send can iterate while a server registers from another thread. Servers add
     * themselves in their constructor, and addMockServer takes no engine lock.
     */
    private final List<LPMockWSServer> servers = new CopyOnWriteArrayList<>();
    private List<JsonObject> signals = new ArrayList<>();
    /**
     * Index of the next signal not yet delivered. Every signal before it has been sent and folded
     * into the state maps.
     */
    private int cursor = 0;
    /**
     * The last position, in seconds, delivered up to. -1 means before the start, so a signal at
     * offset 0 is still pending.
     */
    private int position = -1;
    private boolean playing = false;
    private float speed = 1f;
    private boolean messageTAOnly = false;

    /** What the signals replayed so far add up to, for the queries. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * The whole latest notice_change signal. queryAnnouncement copies its content and link.
     */
    private JsonObject notice;
    /**
     * Keyed by doc_id + "#" + page, then by shape id in insertion order. For example, doc "a",
     * page 3 gives the key "a#3".
     */
    private final Map<String, Map<String, JsonObject>> shapes = new LinkedHashMap<>();

    public void addMockServer(LPMockWSServer server) {
        servers.add(server);
    }

    /** Takes the recorded signals; they are replayed in time order, from the start. */
    public synchronized void setSignals(List<JsonObject> recordedSignals) {
        // The list is copied before sorting, so the caller's list is untouched. Collections.sort
        // is stable, so signals with equal offsets keep their recorded order; a signal with no
        // offset counts as 0.
        List<JsonObject> sorted = new ArrayList<>(recordedSignals);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject o1, JsonObject o2) {
                return Double.compare(offsetOf(o1), offsetOf(o2));
            }
        });
        signals = sorted;
        // New signals invalidate the cursor and derived state. Nothing is delivered until the next
        // update or seek.
        reset(-1);
    }

    public synchronized void start() {
        playing = true;
        SAELogger.log("start at " + position);
    }

    public synchronized void pause() {
        playing = false;
        SAELogger.log("pause at " + position);
    }

    public synchronized void speedUp(float rate) {
        speed = rate;
        SAELogger.log("speed " + speed);
    }

    /** When set, chat messages from anyone but a teacher or an assistant are not replayed. */
    public synchronized void setMessageRetrieveModeTAOnly(boolean isTAOnly) {
        messageTAOnly = isTAOnly;
    }

    /** The player reached this position (seconds): the signals due up to it are replayed. */
    public synchronized void updatePosition(int currentPosition) {
        // A position that moved backwards becomes a seek, because the cursor can only advance.
        if (currentPosition < position) {
            seekTo(currentPosition);
            return;
        }
        // Repeating the same position delivers nothing: the cursor has already passed every signal
        // at or below it.
        position = currentPosition;
        deliverDue();
    }

    /** Forward, the signals in between are replayed; back (or -1, the start), all from the start. */
    public synchronized void seekTo(int seekPosition) {
        // Only a move backwards resets. For example, seeking from 120 to 30 clears the state,
        // sends mock_clear_cache, then replays offsets 0 through 30. Seeking forward from 30 to
        // 120 just continues from the cursor.
        if (seekPosition < position) {
            reset(seekPosition);
            JsonObject clear = new JsonObject();
            clear.addProperty(TYPE, "mock_clear_cache");
            // The clear signal goes out before any replayed signal, so listeners drop their state
            // first. It skips keepState and the TA-only filter.
            send(clear);
        }
        position = seekPosition;
        deliverDue();
    }

    public synchronized void queryAllUsers() {
        JsonObject response = new JsonObject();
        response.addProperty(TYPE, "user_more_res");
        JsonArray list = new JsonArray();
        // Users come out in join order. A user who left and rejoined moves to the end; a repeated
        // user_in without a user_out replaces the object but keeps its place.
        for (JsonObject user : users.values()) {
            list.add(user);
        }
        response.add("user_list", list);
        send(response);
    }

    public synchronized void queryAnnouncement() {
        JsonObject response = new JsonObject();
        response.addProperty(TYPE, "notice_res");
        // With no notice yet, the response carries only its type.
        if (notice != null) {
            response.add("content", notice.get("content"));
            response.add("link", notice.get("link"));
        }
        send(response);
    }

    public synchronized void queryShapes(String docId, int page) {
        JsonObject response = new JsonObject();
        response.addProperty(TYPE, "shape_all_res");
        response.addProperty("doc_id", docId);
        response.addProperty("page", page);
        JsonArray list = new JsonArray();
        // Built with the same key form as keepState. page is an int here and read as a string from
        // the signal there, and both give "3" for page 3.
        Map<String, JsonObject> pageShapes = shapes.get(docId + "#" + page);
        if (pageShapes != null) {
            for (JsonObject shape : pageShapes.values()) {
                list.add(shape);
            }
        }
        response.add("shapes", list);
        send(response);
    }

    /**
     * Drops servers and signals. Later updates deliver nothing until setSignals is called again.
     */
    public synchronized void destroy() {
        servers.clear();
        signals = new ArrayList<>();
        reset(-1);
    }

    private void reset(int newPosition) {
        cursor = 0;
        position = newPosition;
        users.clear();
        notice = null;
        shapes.clear();
    }

    private void deliverDue() {
        // Advances while the next signal's offset is at or below the position. For example, at
        // position 10, offsets 9.5 and 10 go out and 10.2 waits.
        while (cursor < signals.size() && offsetOf(signals.get(cursor)) <= position) {
            JsonObject signal = signals.get(cursor++);
            // State is kept even for signals the TA-only filter hides.
            keepState(signal);
            if (!hiddenByTAOnly(signal)) {
                send(signal);
            }
        }
    }

    private void keepState(JsonObject signal) {
        String type = stringOf(signal, TYPE);
        // A user_in without a user object, or a shape_add without a shape, changes nothing. A
        // missing id gives a null key, which LinkedHashMap accepts.
        if ("user_in".equals(type) && signal.has("user")) {
            JsonObject user = signal.getAsJsonObject("user");
            users.put(stringOf(user, "id"), user);
        } else if ("user_out".equals(type)) {
            users.remove(stringOf(signal, "user_id"));
        } else if ("notice_change".equals(type)) {
            notice = signal;
        } else if ("shape_add".equals(type) && signal.has("shape")) {
            String key = stringOf(signal, "doc_id") + "#" + stringOf(signal, "page");
            Map<String, JsonObject> pageShapes = shapes.get(key);
            if (pageShapes == null) {
                pageShapes = new LinkedHashMap<>();
                shapes.put(key, pageShapes);
            }
            JsonObject shape = signal.getAsJsonObject("shape");
            pageShapes.put(stringOf(shape, "id"), shape);
        } else if ("shape_del".equals(type)) {
            Map<String, JsonObject> pageShapes = shapes.get(stringOf(signal, "doc_id") + "#" + stringOf(signal, "page"));
            if (pageShapes != null) {
                pageShapes.remove(stringOf(signal, "shape_id"));
            }
        }
    }

    private boolean hiddenByTAOnly(JsonObject signal) {
        // Only message_send signals that have a from object can be hidden, and only while the mode
        // is on.
        if (!messageTAOnly || !"message_send".equals(stringOf(signal, TYPE)) || !signal.has("from")) {
            return false;
        }
        String fromType = stringOf(signal.getAsJsonObject("from"), "type");
        // Only from types "1" and "2" pass. Any other type, including a missing one (null), is
        // hidden.
        return !"1".equals(fromType) && !"2".equals(fromType);
    }

    private void send(JsonObject signal) {
        SAELogger.log("signal " + signal);
        for (LPMockWSServer server : servers) {
            server.onSignal(signal);
        }
    }

    private static double offsetOf(JsonObject signal) {
        // A signal without offset_timestamp counts as offset 0, so it is due from position 0 on.
        return signal.has(OFFSET) ? signal.get(OFFSET).getAsDouble() : 0;
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A missing member and a JSON null both give null, so callers compare by calling equals on
        // the constant.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
