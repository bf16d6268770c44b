/*
 * Callback that a holder implements to learn that the subscription list has changed.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

/**
 * 用于通知fragment holder订阅列表是否变化
 */
public interface SubscribeListener {

    void onSubscribeChanged();
}
