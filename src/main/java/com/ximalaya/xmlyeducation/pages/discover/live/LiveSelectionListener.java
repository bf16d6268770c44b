/*
 * Callback reporting a chosen live category by id and name.
 */
package com.ximalaya.xmlyeducation.pages.discover.live;

public interface LiveSelectionListener {
    void onSelected(String categoryId, String categoryName);
}
