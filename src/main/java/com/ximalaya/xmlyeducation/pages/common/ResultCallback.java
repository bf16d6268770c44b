/*
 * Generic two-outcome callback: onSuccess receives the typed result, and onError receives a
 * numeric code and a message.
 */
package com.ximalaya.xmlyeducation.pages.common;

public interface ResultCallback<T extends Object> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
