/*
 * Carries the set of views a ControllerLayer receives in bindViews, as plain public fields that
 * are filled in from outside and read by the layer. Only rootLayout and contentView are marked
 * non-null; any other view may be absent, so a layer must check each one before touching it.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ControllerViews {

    @NonNull
    public RelativeLayout rootLayout;
    @NonNull
    public View contentView;
    public @Nullable
    View loadingView;
    public @Nullable
    View errorView;
    public @Nullable
    TextView titleText;
    public @Nullable
    TextView subtitleText;
    public @Nullable
    View coverView;
    /**
     * A ViewStub inflates its layout only when inflate() is called or it is made visible, after
     * which it leaves the view tree.
     */
    public @Nullable
    ViewStub stubView;
    public @Nullable
    TextView timeText;
    public @Nullable
    View progressView;
    public @Nullable
    View bottomView;
    public @Nullable
    TextView durationText;
    public @Nullable
    TextView speedText;
    public @Nullable
    TextView resolutionText;
    public @Nullable
    View backButton;
    public @Nullable
    View playButton;
    public @Nullable
    View nextButton;
    public @Nullable
    TextView tipText;
    public @Nullable
    TextView messageText;

}
