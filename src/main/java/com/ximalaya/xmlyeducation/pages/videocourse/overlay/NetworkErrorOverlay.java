/*
 * Shows the offline notice through PurchaseLayer, with a fixed headline saying the network is down
 * and a "retry now" action that makes the player callback retry loading; it is not full screen.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoPlayerCallback;

/**
 * 断网提示，点击重试
 */

public class NetworkErrorOverlay extends PurchaseLayer {

    public NetworkErrorOverlay(ControllerActions playerController) {
        super(playerController);
    }

    @Override
    void onPurchaseClick(VideoPlayerCallback videoPlayerCallback) {
        videoPlayerCallback.onRetry();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    String getPrimaryLabel() {
        return "世界最遥远的距离就是断网";
    }

    @Override
    String getSecondaryLabel() {
        return "立即重试";
    }
}
