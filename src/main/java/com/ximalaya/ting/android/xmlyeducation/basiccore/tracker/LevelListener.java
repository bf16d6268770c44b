/*
 * Takes level events with their id and tag; EventTracker calls it, and CallbackDispatcher
 * implements it.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.tracker;

public interface LevelListener {

    void onThree(int eventId, String eventTag);

    void onTwo(int eventId, String eventTag);

    void onOne(int eventId, String eventTag);

    void onFour(int eventId, String eventTag);
}
