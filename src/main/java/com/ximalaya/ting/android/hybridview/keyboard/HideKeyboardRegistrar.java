/*
 * Registers HideKeyboardAction under the name hideKeyboard, so calls with that name reach this
 * handler.
 */
package com.ximalaya.ting.android.hybridview.keyboard;

import com.ximalaya.ting.android.hybridview.handler.HandlerManager;

/**
 * 隐藏键盘组件handler注册类
 */
public class HideKeyboardRegistrar extends HandlerManager {
    public HideKeyboardRegistrar() {
        registerHandlerClass("hideKeyboard", HideKeyboardAction.class);
    }
}
