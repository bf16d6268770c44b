/*
 * Shows the cover view with its default child hidden. The cover is inflated from the holder's stub
 * on the first bind. Unlike the base, isFullScreen reports false. When the content view is also a
 * click listener, the cover's retry control shows the default child again and forwards the click
 * to the content view.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.xmlyeducation.R;

public class PlaceholderLayer extends BaseLayer {

    public PlaceholderLayer(ControllerActions player) {
        super(player);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        super.bindViews(layoutControls, contentView);
        // The base reset hides the cover, so it is built here if absent and then shown. If there
        // is no stub, coverView stays null and nothing is shown.
        if (layoutControls.coverView == null) {
            buildLayout(layoutControls, contentView);
        }
        if (layoutControls.coverView != null) {
            layoutControls.coverView.findViewById(R.id.v_default).setVisibility(View.INVISIBLE);
            layoutControls.coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void buildLayout(@NonNull ControllerViews layoutControls, @NonNull FrameLayout view) {
        if (layoutControls.coverView == null) {
            if (layoutControls.stubView != null) {
                // The inflated view is cached in coverView, so later binds skip this block and the
                // retry listener is attached only once.
                layoutControls.coverView = layoutControls.stubView.inflate();
                if(view instanceof View.OnClickListener){
                    layoutControls.coverView.findViewById(R.id.video_retry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This undoes the hiding done in bindViews before the click is handed
                            // to the content view.
                            layoutControls.coverView.findViewById(R.id.v_default).setVisibility(View.VISIBLE);
                            ((View.OnClickListener) view).onClick(v);
                        }
                    });
                }
            }
        }
    }
}
