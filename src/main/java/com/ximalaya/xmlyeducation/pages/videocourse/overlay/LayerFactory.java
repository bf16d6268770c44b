/*
 * Implements the player's ControllerFactory by mapping each create method to a new layer object in
 * this package, so the player requests an overlay by situation and gets a fresh instance on every
 * call. Each method passes the player's ControllerActions to the layer constructor. Where a method
 * has an extra argument, it is forwarded unchanged: a next-up title, a tip message, an index, a
 * seek time, a context with a time array, or a mode name. Nothing is cached, so each returned
 * layer carries only the state given at creation.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerFactory;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerLayer;

public class LayerFactory implements ControllerFactory {

    @NonNull
    @Override
    public ControllerLayer createController(ControllerActions player) {
        return new IdleLayer(player);
    }

    @NonNull
    @Override
    public ControllerLayer createPlaceholderLayer(ControllerActions player) {
        return new PlaceholderLayer(player);
    }

    @NonNull
    @Override
    public ControllerLayer createNetworkErrorOverlay(ControllerActions player) {
        return new NetworkErrorOverlay(player);
    }

    @NonNull
    @Override
    public ControllerLayer createPlaybackEndOverlay(ControllerActions player) {
        return new PlaybackEndOverlay(player);
    }

    @NonNull
    @Override
    public ControllerLayer createReplayButtonOverlay(ControllerActions player) {
        return new ReplayButtonOverlay(player);
    }

    @NonNull
    @Override
    public ControllerLayer createControllerWithTag(ControllerActions player,String nextList) {
        return new NextUpLayer(player,nextList);
    }

    @NonNull
    @Override
    public ControllerLayer createTipOverlay(ControllerActions player,String message) {
        return new TipOverlay(player,message);
    }

    @NonNull
    @Override
    public ControllerLayer createControllerWithIndex(ControllerActions player, int i1) {
        // The int is passed through to ResumePlayOverlay without any check.
        return new ResumePlayOverlay(player,i1);
    }


    @NonNull
    @Override
    public ControllerLayer createSeekOverlay(ControllerActions player, int time) {
        return new SeekOverlay(player, time);
    }

    @NonNull
    @Override
    public ControllerLayer createMobileNetworkOverlay(ControllerActions player) {
        return new MobileNetworkOverlay(player);
    }

    @NonNull
    @Override
    public ControllerLayer createPauseOverlay(ControllerActions player) {
        return new PauseOverlay(player);
    }

    @NonNull
    @Override
    public ControllerLayer createControllerWithTimes(ControllerActions player,Context context,long[] time) {
        return new QualityChoiceOverlay(player,context,time);
    }

    @NonNull
    @Override
    public ControllerLayer createSwitchingHintLayer(ControllerActions player,String desc) {
        return new SwitchingHintLayer(player,desc);
    }

    @NonNull
    @Override
    public ControllerLayer createSwitchingLayer(ControllerActions player,String desc) {
        return new SwitchingLayer(player,desc);
    }

    @NonNull
    @Override
    public ControllerLayer createSwitchModeOverlay(ControllerActions player,String desc) {
        return new SwitchModeOverlay(player,desc);
    }

}
