package com.ximalaya.ting.android.clean.manager;

/**
 * The clean layer's settings under the name the splash screen uses; see AppEnvironment.
 */
public class CleanManager extends AppEnvironment {
}
