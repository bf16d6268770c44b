/*
 * Single-method callback that receives the chosen category index.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

public interface PositionCallback {
    void onPositionSelected(int categoryIndex);
}
