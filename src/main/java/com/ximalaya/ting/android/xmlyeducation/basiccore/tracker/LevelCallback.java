/*
 * Receives the four levels from CallbackDispatcher, always on the main thread.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.tracker;

public interface LevelCallback {

    void onLevelThree();

    void onLevelTwo();

    void onLevelOne();

    void onLevelFour();
}
