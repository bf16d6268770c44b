/*
 * Receives numeric player event codes, with a data array for events that carry values.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

public interface VideoEventListener {
    void onEventWithData(int event, Object[] data);

    void onEvent(int event);
}
