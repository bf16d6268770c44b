/*
 * Shows a small bottom-left hint bar, made of a tip text followed by a blue message text, over a
 * mostly hidden control set. bindViews hides the same controls BaseLayer does but leaves the error
 * view's visibility alone. It then either builds the bar once through buildLayout, or on later
 * binds reuses the bar stored in the holder's nextButton slot and shows it again. In both paths
 * the bar's bottom margin depends on whether the error view is visible at bind time, which is why
 * subclasses set the error view before calling super.bindViews. Subclasses fill tipText and
 * messageText after this runs.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

public abstract class HintLayer extends BaseLayer {
    public HintLayer(ControllerActions player) {
        super(player);
    }

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        if (layoutControls.loadingView != null) {
            layoutControls.loadingView.setVisibility(View.VISIBLE);
        }
        if ( layoutControls.subtitleText != null) {
            layoutControls.subtitleText.setVisibility(View.GONE);
        }
        if ( layoutControls.titleText != null) {
            layoutControls.titleText.setVisibility(View.INVISIBLE);
        }
        TextView speedButton = layoutControls.timeText;
        if ( layoutControls.coverView != null) {
            layoutControls.coverView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.progressView != null) {
            layoutControls.progressView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.bottomView != null) {
            layoutControls.bottomView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.backButton != null) {
            layoutControls.backButton.setVisibility(View.INVISIBLE);
        }
        View playButton = layoutControls.playButton;
        layoutControls.contentView.setVisibility(View.INVISIBLE);
        // A null nextButton means the bar has not been built for this holder. buildLayout creates
        // the bar and stores it there, so later binds take the else branch and only reposition and
        // reshow it.
        if (layoutControls.nextButton == null) {
            buildLayout(layoutControls, contentView);
        } else {
            // Lift the hint above the error view when it is shown
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutControls.nextButton.getLayoutParams();
            // Example: with the error view visible the bar sits 60dp above the bottom, otherwise
            // 8dp. The cast to RelativeLayout.LayoutParams matches the params buildLayout gave the
            // bar.
            if(layoutControls.errorView.getVisibility() == View.VISIBLE){
                lp.bottomMargin = AndroidUtils.dp2px(contentView.getContext(), 60);

            }else{
                lp.bottomMargin = AndroidUtils.dp2px(contentView.getContext(), 8);

            }
            // Setting the params again is what applies the changed margin to the already-attached
            // bar.
            layoutControls.nextButton.setLayoutParams(lp);
            layoutControls.nextButton.setVisibility(View.VISIBLE);
            layoutControls.tipText.setVisibility(View.VISIBLE);
            layoutControls.messageText.setVisibility(View.VISIBLE);
        }
        if (layoutControls.loadingView != null) {
            layoutControls.loadingView.setVisibility(View.VISIBLE);
        }
        TextView pauseView = layoutControls.timeText;
    }

    @Override
    protected void buildLayout(@NonNull ControllerViews layoutControls, @NonNull FrameLayout view) {
        Context context = view.getContext();

        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setPadding(DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 6));
        layoutView.setOrientation(LinearLayout.HORIZONTAL);
        layoutView.setBackgroundResource(R.drawable.background_video_hint);
        layoutView.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Uses the same 60dp or 8dp choice as bindViews, so the first build and later rebinds
        // place the bar identically.
        if(layoutControls.errorView.getVisibility() == View.VISIBLE){
            layoutViewParams.bottomMargin = AndroidUtils.dp2px(view.getContext(), 60);

        }else{
            layoutViewParams.bottomMargin =AndroidUtils.dp2px(view.getContext(), 8);

        }
        layoutViewParams.leftMargin = AndroidUtils.dp2px(view.getContext(), 15);

        layoutControls.tipText = new TextView(context);
        layoutControls.tipText.setTextSize(12);
        layoutControls.tipText.setTextColor(Color.parseColor("#ffffff"));
        layoutView.addView(layoutControls.tipText);

        layoutControls.messageText = new TextView(context);
        layoutControls.messageText.setTextSize(12);
        layoutControls.messageText.setTextColor(Color.parseColor("#38adff"));
        layoutControls.messageText.setPadding(AndroidUtils.dp2px(view.getContext(), 4),0,0,0);
        layoutView.addView(layoutControls.messageText);
        layoutControls.rootLayout.addView(layoutView, layoutViewParams);

        // Storing the bar in the nextButton slot marks it as built; bindViews checks this slot to
        // decide whether to build it again.
        layoutControls.nextButton = layoutView;
    }
}
