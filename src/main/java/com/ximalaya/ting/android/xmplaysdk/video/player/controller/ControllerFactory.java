/*
 * Declares the factory through which controller layers are obtained, one method per kind of layer.
 * Every method receives the ControllerActions instance and returns a ControllerLayer marked
 * non-null, so callers may bind and use the result without a null check. Several variants take one
 * more input: an anchor index, a Context with an array of attach ids, a tag, a seek mode or a
 * title string. Implementations decide which views each layer binds and which events it handles.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 控制层的工厂类
 *
 */
public interface ControllerFactory {
    @NonNull
    ControllerLayer createController(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createControllerWithIndex(ControllerActions controllerActions, int anchorId);

    @NonNull
    ControllerLayer createControllerWithTimes(ControllerActions controllerActions, Context context, long[] attachIds);

    @NonNull
    ControllerLayer createControllerWithTag(ControllerActions controllerActions, String tag);

    @NonNull
    ControllerLayer createPlaceholderLayer(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createSeekOverlay(ControllerActions controllerActions, int mode);

    @NonNull
    ControllerLayer createTipOverlay(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createNetworkErrorOverlay(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createSwitchingHintLayer(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createPlaybackEndOverlay(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createSwitchingLayer(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createReplayButtonOverlay(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createSwitchModeOverlay(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createMobileNetworkOverlay(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createPauseOverlay(ControllerActions controllerActions);

}
