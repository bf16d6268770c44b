package com.ximalaya.ting.android.http.client.core;

import com.ximalaya.ting.android.request.http.client.ErrorHandler;

/**
 * The http service's error handler; the same contract as ErrorHandler.
 */
public interface HttpErrorHandler extends ErrorHandler {
}
