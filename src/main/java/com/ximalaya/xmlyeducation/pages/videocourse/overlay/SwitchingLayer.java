/*
 * Shows the shared hint bar during a mode switch. The error view is hidden first so that HintLayer
 * uses the 8dp bottom margin, and messageText is hidden afterwards. The constructor formats a
 * switching text from the mode name. Event code 3 ends the switch through finishSwitching, and
 * isVisible reports false.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

import java.util.Locale;

public class SwitchingLayer extends HintLayer {

    private String hintText;

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        if (layoutControls.errorView != null) {
            // The error view must be hidden before super.bindViews, because that call reads it to
            // choose the bar's margin.
            layoutControls.errorView.setVisibility(View.INVISIBLE);
        }
        super.bindViews(layoutControls, contentView);
        if (layoutControls.messageText != null) {
            layoutControls.messageText.setVisibility(View.GONE);
        }
    }

    public SwitchingLayer(ControllerActions player, String modeName) {
        super(player);
        this.hintText =  String.format(Locale.US, "正在切换至%s模式", modeName);
    }

    @Override
    public boolean handleEvent(int what, @NonNull ControllerActions player) {
        if (what == 3) {
            player.finishSwitching();
            return true;
        }
        return super.handleEvent(what, player);
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
