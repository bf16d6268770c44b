/*
 * Offers a choice between continuing on mobile data in standard or high definition, using file
 * sizes supplied by the caller. The sizes array feeds the two button labels, with index 0 for
 * standard and index 1 for high definition. Each click path requests a state change, permits
 * mobile network use, retries, and then switches to the matching resolution index. The second
 * choice is offered only when at least two sizes exist.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoPlayerCallback;

import java.util.Locale;

/**
 * 清晰度选择
 */

public class QualityChoiceOverlay extends PurchaseLayer {
    @NonNull
    private Context context;
    /**
     * Byte sizes per resolution; this may be null or hold fewer than two entries.
     */
    private long[] sizes;

    public QualityChoiceOverlay(ControllerActions playerController, @NonNull Context context, long[] sizes) {
        super(playerController);
        this.context = context;
        this.sizes = sizes;
    }

    @Override
    void onPurchaseClick(VideoPlayerCallback videoPlayerCallback) {
        // Mobile network use is permitted before onRetry, and the resolution switch is issued
        // last; the secondary path repeats the same steps with index 1.
        playerController.requestStateChange(true);
        videoPlayerCallback.setAllowUseMobileNetwork(true);
        videoPlayerCallback.onRetry();
        videoPlayerCallback.onResolutionSwitched(0);
    }

    @Override
    void onSecondaryClick(VideoPlayerCallback videoPlayerCallback) {
        playerController.requestStateChange(true);
        videoPlayerCallback.setAllowUseMobileNetwork(true);
        videoPlayerCallback.onRetry();
        videoPlayerCallback.onResolutionSwitched(1);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    String getPrimaryLabel() {
        return "继续播放将使用您的手机流量";
    }

    @Override
    String getSecondaryLabel() {
        // A null or empty array gives an empty label.
        if (sizes == null || sizes.length < 1) {
            return "";
        } else {
            return String.format(Locale.US, "%s观看(标清)", formatSize(sizes[0]));
        }
    }

    @Override
    String getSecondaryText() {
        if (sizes == null || sizes.length < 2) {
            return "";
        } else {
            return String.format(Locale.US, "%s观看(高清)", formatSize(sizes[1]));
        }
    }

    /**
     * Uses binary units with integer division, so fractions are dropped: 1536 gives 1KB, and
     * 5,000,000 gives 4MB (5,000,000/1024 = 4882, then /1024 = 4). Negative sizes fall into the
     * first branch.
     */
    private String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return (size / 1024) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return (size / 1024 / 1024) + "MB";
        }
        return (size / 1024 / 1024 / 1024) + "GB";
    }

    @Override
    boolean hasSecondaryAction() {
        return sizes != null && sizes.length > 1;
    }
}
