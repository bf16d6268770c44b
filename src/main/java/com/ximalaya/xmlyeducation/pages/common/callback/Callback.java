/*
 * Declares a single action with no arguments and no result.
 */
package com.ximalaya.xmlyeducation.pages.common.callback;

public interface Callback {
    void run();
}
