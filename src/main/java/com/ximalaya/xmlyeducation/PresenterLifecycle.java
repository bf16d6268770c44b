/*
 * Declares destroy, which every concrete BasePresenter subclass must implement.
 */
package com.ximalaya.xmlyeducation;

/**
 * Fragment的生命周期传导到presenter
 *
 */

public interface PresenterLifecycle {

    void destroy();

}
