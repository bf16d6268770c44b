package com.ximalaya.ting.android.clean.manager;

/**
 * The clean layer's settings under the name the service registry uses; see AppEnvironment.
 */
public class CacheManager extends AppEnvironment {
}
