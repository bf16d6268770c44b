package com.ximalaya.xmlyeducation.pages.study.subscribe;

/**
 * 无订阅时的占位项
 */
class SubscribeMoreItem {
}
