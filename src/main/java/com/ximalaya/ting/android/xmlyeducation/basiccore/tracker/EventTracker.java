/*
 * Reports the lifecycle of one event, identified by id and tag, to the shared dispatcher's
 * listener. Start, pause, resume and stop send levels three, two, one and four, in that order of
 * methods.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.tracker;

public class EventTracker {
    private LevelListener listener = null;
    private boolean started = false;
    private boolean stopped = false;
    final int eventId;
    final String eventTag;

    public EventTracker(int eventId, String eventTag) {
        this.eventId = eventId;
        this.eventTag = eventTag;
        // Fetches the listener at construction, which also creates the dispatcher singleton if it
        // does not yet exist.
        getListener();
    }

    private synchronized LevelListener getListener() {
        if (listener == null) {
            listener = CallbackDispatcher.getInstance().getListener();
        }
        return listener;
    }

    public void start() {
        started = true;
        stopped = false;
        getListener().onThree(eventId, eventTag);
    }

    public void pause() {
        started = true;
        getListener().onTwo(eventId, eventTag);
    }

    public void resume() {
        started = false;
        getListener().onOne(eventId, eventTag);
    }

    public void stop() {
        started = false;
        stopped = true;
        getListener().onFour(eventId, eventTag);
    }
}
