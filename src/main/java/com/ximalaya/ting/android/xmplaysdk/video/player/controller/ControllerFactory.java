package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 控制层的工厂类
 *
 */
public interface ControllerFactory {
    /**
     * Every create method is non-null, so callers can use the result without a check. The With
     * variants each take one extra argument besides the actions: an anchor id, attach ids with a
     * context, a tag, a mode or a title.
     */
    @NonNull
    ControllerLayer createController(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createControllerWithIndex(ControllerActions controllerActions, int anchorId);

    @NonNull
    ControllerLayer createControllerWithTimes(ControllerActions controllerActions, Context context, long[] attachIds);

    @NonNull
    ControllerLayer createControllerWithTag(ControllerActions controllerActions, String tag);

    @NonNull
    ControllerLayer createLive(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createLiveWithMode(ControllerActions controllerActions, int mode);

    @NonNull
    ControllerLayer createLiveWithTitle(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createCompact(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createCompactWithTitle(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createFull(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createFullWithTitle(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createMini(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createMiniWithTitle(ControllerActions controllerActions, String title);

    @NonNull
    ControllerLayer createAudio(ControllerActions controllerActions);

    @NonNull
    ControllerLayer createEmbedded(ControllerActions controllerActions);

}
