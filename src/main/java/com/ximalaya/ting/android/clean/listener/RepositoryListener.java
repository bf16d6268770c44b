package com.ximalaya.ting.android.clean.listener;

/**
 * Listener the clean layer's environment is given; it declares no callbacks.
 */
public interface RepositoryListener {
}
