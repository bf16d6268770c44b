/*
 * Abstract pass-through over BaseLayer with no behaviour of its own; IdleLayer extends it.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;

public abstract class ContainerLayer extends BaseLayer {
    public ContainerLayer(ControllerActions player) {
        super(player);
    }
}
