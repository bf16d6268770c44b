/*
 * Shows a hint bar telling the user the player is switching to a named mode, with the mode name in
 * blue and the rest of the text white. The constructor formats the full hint and records the mode
 * name's length. bindViews uses that length to place three colour spans on tipText and hides
 * messageText. Event codes 3 and 4 end the hint through finishSwitchHint, and other codes go to
 * the base.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.xmlyeducation.R;

import java.util.Locale;

public class SwitchingHintLayer extends HintLayer {

    private String hintText;
    private int modeNameLength;

    public SwitchingHintLayer(ControllerActions player, String modeName) {
        super(player);
        this.hintText = String.format(Locale.US, "正在为您切换%s模式，请稍后…", modeName);
        // A null or empty name gives length 0, so the blue span is empty. With a null name the
        // formatted text contains "null", which then stays white.
        this.modeNameLength = !TextUtils.isEmpty(modeName)?modeName.length() : 0;
    }

    @Override
    public void bindViews(ControllerViews layoutControls, FrameLayout contentView) {
        Resources res = contentView.getResources();
        if (layoutControls.errorView != null) {
            // The error view is shown before super.bindViews so that HintLayer places the bar 60dp
            // up rather than 8dp.
            layoutControls.errorView.setVisibility(View.VISIBLE);
        }
        super.bindViews(layoutControls, contentView);
        if (layoutControls.nextButton != null) {
            layoutControls.nextButton.setVisibility(View.VISIBLE);
        }
        if (layoutControls.messageText != null) {
            layoutControls.messageText.setVisibility(View.GONE);
        }
        if (layoutControls.tipText != null) {
            layoutControls.tipText.setVisibility(View.VISIBLE);
            // The mode name starts after the six leading characters and is highlighted
            SpannableStringBuilder ssb = new SpannableStringBuilder(hintText);
            ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_FFFFFFFF)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Example: for a 2-character mode name, characters 0 to 6 are white, 6 to 8 are blue,
            // and 8 to the end are white. The ranges stay inside hintText because the name is part
            // of it.
            ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_38ADFF)), 6, 6 + modeNameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_FFFFFFFF)), 6 + modeNameLength, hintText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            layoutControls.tipText.setText(ssb);
        }

    }

    @Override
    public boolean handleEvent(int what, @NonNull ControllerActions player) {
        if (what == 4 || what == 3) {
            player.finishSwitchHint();
            return true;
        }
        return super.handleEvent(what, player);
    }

}
