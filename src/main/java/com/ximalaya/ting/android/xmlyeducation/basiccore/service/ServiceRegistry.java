package com.ximalaya.ting.android.xmlyeducation.basiccore.service;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

/**
 * The application's service registry; ProblemAdapter under the name the application uses.
 */
public class ServiceRegistry extends ProblemAdapter {

    public ServiceRegistry(BaseApplication app) {
        super(app);
    }
}
