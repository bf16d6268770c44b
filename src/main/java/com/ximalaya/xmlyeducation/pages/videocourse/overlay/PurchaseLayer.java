/*
 * Base for purchase prompts shown over the video, laid out as a centred column with a label above
 * one or two buttons. bindViews runs the base reset, shows contentView and the loading view, and
 * builds the column once through buildLayout. It then fills the label and first button from
 * getPrimaryLabel and getSecondaryLabel and wires the buttons to onPurchaseClick and
 * onSecondaryClick. The column occupies the holder's bottomView, durationText, speedText and
 * resolutionText slots, so after the first bind those fields hold purchase views. Subclasses
 * supply the click handler and both labels. The second button appears only when hasSecondaryAction
 * returns true, with its text from getSecondaryText.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoPlayerCallback;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;

public abstract class PurchaseLayer extends BaseLayer {
    public PurchaseLayer(ControllerActions player) {
        super(player);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        // The base reset hides contentView and bottomView; both are shown again below.
        super.bindViews(layoutControls, contentView);
        layoutControls.contentView.setVisibility(View.VISIBLE);

        // A null bottomView means the column was never built in this holder. buildLayout also
        // returns early when it exists, so the column is added to rootLayout at most once.
        if (layoutControls.bottomView == null) {
            buildLayout(layoutControls, contentView);
        }

        if (layoutControls.loadingView != null) {
            layoutControls.loadingView.setVisibility(View.VISIBLE);
        }

        TextView speedButton = layoutControls.timeText;
        if ( layoutControls.bottomView != null) {
            layoutControls.bottomView.setVisibility(View.VISIBLE);
        }
        if ( layoutControls.durationText != null) {
            // The label's placeholder text from buildLayout is replaced with getPrimaryLabel, and
            // the first button below gets getSecondaryLabel.
            layoutControls.durationText.setText(getPrimaryLabel());
        }

        if ( layoutControls.speedText != null) {
            layoutControls.speedText.setText(getSecondaryLabel());
        }

        // speedText is used without a null check, so it must exist by this point. buildLayout
        // creates it whenever bottomView was missing.
        layoutControls.speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap reaches onPurchaseClick only when the content view also implements
                // VideoPlayerCallback; otherwise it does nothing.
                if (contentView instanceof VideoPlayerCallback) {
                    onPurchaseClick((VideoPlayerCallback) contentView);
                }
            }

        });
        if ( layoutControls.resolutionText != null) {
            // hasSecondaryAction returns false by default, so the second button is GONE unless a
            // subclass overrides it. A subclass that does should also override getSecondaryText,
            // which returns an empty string by default.
            if (hasSecondaryAction()) {
                layoutControls.resolutionText.setText(getSecondaryText());
                layoutControls.resolutionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contentView instanceof VideoPlayerCallback) {
                            onSecondaryClick((VideoPlayerCallback) contentView);
                        }
                    }
                });
                layoutControls.resolutionText.setVisibility(View.VISIBLE);
            } else {
                layoutControls.resolutionText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void buildLayout(@NonNull ControllerViews layoutControls, @NonNull FrameLayout view) {
        if (layoutControls.bottomView != null) {
            return;
        }
        LinearLayout layoutView = new LinearLayout(view.getContext());
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutControls.durationText = createLabel(view.getContext(), "未购买");
        layoutControls.durationText.setPadding(0, 0, 0, DisplayUtils.dp2px(view.getContext(), 15));
        LinearLayout.LayoutParams durationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutControls.durationText.setLayoutParams(durationLayoutParams);
        layoutView.addView(layoutControls.durationText);

        LinearLayout buttonLayout = new LinearLayout(view.getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        layoutView.addView(buttonLayout);

        layoutControls.speedText = createButton(view.getContext(), "去购买");
        LinearLayout.LayoutParams speedButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutControls.speedText.setLayoutParams(speedButtonLayoutParams);
        buttonLayout.addView(layoutControls.speedText);

        layoutControls.resolutionText = createButton(view.getContext(), "去购买2");
        layoutControls.resolutionText.setBackgroundResource(R.drawable.video_bg_action_2);
        LinearLayout.LayoutParams resolutionButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resolutionButtonLayoutParams.leftMargin = AndroidUtils.dp2px(view.getContext(), 10);
        layoutControls.resolutionText.setLayoutParams(resolutionButtonLayoutParams);
        buttonLayout.addView(layoutControls.resolutionText);

        // Storing the column in bottomView is what the bottomView checks in bindViews and at the
        // top of this method rely on.
        layoutControls.bottomView = layoutView;
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutControls.rootLayout.addView(layoutControls.bottomView, rootViewParams);
    }

    /**
     * Called with the content view as a VideoPlayerCallback when the first button is tapped.
     */
    abstract void onPurchaseClick(VideoPlayerCallback callback);

    /**
     * Empty by default; it runs only when the second button is shown and tapped.
     */
    void onSecondaryClick(VideoPlayerCallback callback) {

    }

    abstract String getPrimaryLabel();

    abstract String getSecondaryLabel();

    String getSecondaryText() {
        return "";
    }

    boolean hasSecondaryAction() {
        return false;
    }

}
