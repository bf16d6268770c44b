/*
 * Lets exercise fragments show or hide a count in the host toolbar.
 */
package com.ximalaya.xmlyeducation.pages.exercise;

public interface ExerciseCountCallback {

    void showCount(int index);

    void hideCount();

}
