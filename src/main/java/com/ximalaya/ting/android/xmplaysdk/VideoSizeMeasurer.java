/*
 * Works out the size a video view should take from the video's pixel size, its sample aspect
 * ratio, its rotation and an aspect-ratio mode, given the parent's measure specs. The setters only
 * store state, and measure() reads all of it at once, so they must be called before measure().
 * measure() leaves its result in two fields that the getters return until the next call. Callers
 * therefore call measure() and then read getMeasuredWidth() and getMeasuredHeight().
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;
    /**
     * Mode chosen by setAspectRatioMode, going by the switch comments below: 0 fit parent (the
     * default), 1 fill parent, 3 match parent, 4 forced 16:9, 5 forced 4:3. Any other value takes
     * the default branches, which never grow past the video's own size.
     */
    private int mAspectRatio = 0;

    private int mVideoRotationDegree;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * Held weakly so this measurer does not keep the view from being garbage collected.
     */
    private WeakReference<View> mWeakView;

    public VideoSizeMeasurer(View view) {
        mWeakView = new WeakReference<>(view);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * The sample aspect ratio is applied only when both numerator and denominator are positive, so
     * (0, 0) leaves the pixel ratio as it is.
     */
    public void setSarSize(int num, int den) {
        mSarNum = num;
        mSarDen = den;
    }

    /**
     * Only 90 and 270 change the result: they swap the measure specs and flip the forced 16:9 and
     * 4:3 ratios.
     */
    public void setVideoRotation(int degree) {
        mVideoRotationDegree = degree;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // A quarter-turn swaps the axes, so the parent's width limit applies to the video's height
        // and the other way round.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int tempSpec = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = tempSpec;
        }

        // Fallback result: View.getDefaultSize gives the video size under UNSPECIFIED and the spec
        // size under AT_MOST or EXACTLY. With a zero video size and a mode other than 3, these
        // values are kept.
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        // mode 3 (match parent): the raw measure specs are taken as they are
        if (mAspectRatio == 3) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                // For example, a 1080x1920 AT_MOST spec gives 0.5625.
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (mAspectRatio) {
                    case 4: // 16:9
                        displayAspectRatio = 16.0f / 9.0f;
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
                            displayAspectRatio = 9.0f / 16.0f;
                        }
                        break;
                    case 5: // 4:3
                        displayAspectRatio = 4.0f / 3.0f;
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
                            displayAspectRatio = 3.0f / 4.0f;
                        }
                        break;
                    default:
                        // For example, 720x576 pixels with a 16:15 sample ratio gives 1.25 * 16 /
                        // 15 ≈ 1.333.
                        displayAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
                        if (mSarNum > 0 && mSarDen > 0) {
                            displayAspectRatio = displayAspectRatio * mSarNum / mSarDen;
                        }
                        break;
                }
                // True when the video is relatively wider than the space it is offered. The switch
                // below uses it to choose which side is pinned to the spec.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (mAspectRatio) {
                    case 0: // fit parent
                    case 4:
                    case 5:
                        // Fits inside the spec. For example, a 16:9 video in 1080x1920 is wider,
                        // so width = 1080 and height = (int)(1080 / 1.777) = 607.
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1: // fill parent
                        // Covers the spec and overflows on one axis. With the same 16:9 video in
                        // 1080x1920, height = 1920 and width = (int)(1920 * 1.777) ≈ 3413.
                        if (shouldBeWider) {
                            // not high enough, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            // not wide enough, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    default:
                        // Like fit, but the pinned side is capped at the video's own size. A
                        // 640x360 video in 1080x1920 stays 640x360.
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = Math.min(mVideoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = Math.min(mVideoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Both sides are exact. Integer cross-multiplication compares the video ratio with
                // the spec ratio without floats, and this path ignores the mode, the sample ratio
                // and the forced ratios. For example, a 1920x1080 video in 1080x1920 gives
                // 1920*1920 > 1080*1080, so width = 1080 and height = 1080*1080/1920 = 607.
                if (mVideoWidth * heightSpecSize < mVideoHeight * widthSpecSize) {
                    height = heightSpecSize;
                    width = mVideoWidth * heightSpecSize / mVideoHeight;
                } else if (mVideoWidth * heightSpecSize > mVideoHeight * widthSpecSize) {
                    width = widthSpecSize;
                    height = mVideoHeight * widthSpecSize / mVideoWidth;
                } else {
                    width = widthSpecSize;
                    height = heightSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // The width is fixed and the height follows the video ratio, clipped to an AT_MOST
                // bound. After clipping, the ratio is no longer kept.
                width = widthSpecSize;
                height = mVideoHeight * width / mVideoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = mVideoWidth * height / mVideoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Neither side is exact. The code starts at the video size, shrinks the height to
                // its bound and then the width to its bound, rescaling the other side each time.
                width = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = mVideoWidth * height / mVideoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = mVideoHeight * width / mVideoWidth;
                }
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public void setAspectRatioMode(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }
}
