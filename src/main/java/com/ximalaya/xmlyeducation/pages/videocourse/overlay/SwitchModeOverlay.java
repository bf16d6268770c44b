/*
 * Tells the user which mode the player switched to, colouring the mode name differently from the
 * surrounding text. The constructor builds the message and records the name's length, and
 * bindViews uses that length to place three colour spans. Event type 5 requests a state change
 * with false; other types go to HintLayer.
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

/**
 * 切换模式
 * */

public class SwitchModeOverlay extends HintLayer {
    private String message;
    private int modeNameLength;

    public SwitchModeOverlay(ControllerActions playerController, String targetModeName) {
        super(playerController);
        message = String.format(Locale.US, "已为您切换至%s模式", targetModeName);
        // A null or empty name gives 0, which makes the middle span empty.
        modeNameLength = !TextUtils.isEmpty(targetModeName) ? targetModeName.length() : 0;
    }

    @Override
    public void bindViews(ControllerViews views, FrameLayout layout) {
        Resources resources = layout.getResources();
        super.bindViews(views, layout);

        if (views.nextButton != null) {
            views.nextButton.setVisibility(View.VISIBLE);
            // The next button is shown, but its message text is hidden.
            views.messageText.setVisibility(View.GONE);
        }

        if (views.tipText != null) {
            // Plain text is set first, then replaced by the spanned version below.
            views.tipText.setText(message);
            SpannableStringBuilder sb = new SpannableStringBuilder(message);
            // The fixed prefix before the name is six characters, hence offset 6. For the name 流畅
            // (2 characters) the message has 10 characters: white over 0–6, blue over 6–8 and
            // white over 8–10.
            sb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_38ADFF)), 6, modeNameLength + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), modeNameLength + 6, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            views.tipText.setText(sb);
        }
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions playerController) {
        if (eventType == 5) {
            playerController.requestStateChange(false);
            return true;
        }

        return super.handleEvent(eventType, playerController);
    }

}
