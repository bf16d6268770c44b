/*
 * Lets a tab be asked to reload its content through a single refresh call.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

public interface RefreshableTab {

    void refresh();
}
