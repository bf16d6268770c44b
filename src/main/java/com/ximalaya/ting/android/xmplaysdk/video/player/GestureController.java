/*
 * Turns touches on the video surface into brightness, volume and seek gestures, and turns taps
 * into controller actions. The owner passes each MotionEvent to handleTouch, which first offers it
 * to a GestureDetector that routes confirmed single taps and double taps to the two callbacks
 * below. A drag picks one mode once it has moved far enough from the down point: mostly horizontal
 * means seek, vertical on the left half means brightness, and vertical on the right half means
 * volume. The mode then stays fixed until ACTION_UP or ACTION_CANCEL calls reset, which clears the
 * start values and dismisses the popups. Each popup is created the first time it is needed and
 * reused for later gestures.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.popup.BrightnessDialog;
import com.ximalaya.ting.android.xmplaysdk.video.popup.SeekProgressDialog;
import com.ximalaya.ting.android.xmplaysdk.video.popup.VolumeDialog;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

/**
 * 处理视频画面上的手势：亮度、音量和快进快退
 *
 */
@SuppressWarnings("all")
public class GestureController extends GestureDetector.SimpleOnGestureListener {

    /**
     * gestureMode holds one of these values and stays at MODE_NONE until a drag passes
     * edgeThreshold on either axis.
     */
    private final int MODE_NONE = 0;
    private final int MODE_BRIGHTNESS = 1;
    private final int MODE_VOLUME = 2;
    private final int MODE_SEEK = 3;

    private final Context context;
    private final Window window;
    private BrightnessDialog brightnessDialog;

    @NonNull
    private final VideoController controller;

    private int maxVolume = -1;
    private AudioManager audioManager;
    private VolumeDialog volumeDialog;
    /**
     * The start values are -1 when no gesture is active; they are captured when a mode is chosen
     * and cleared again in reset.
     */
    private float startBrightness = -1;
    private int startVolume = -1;
    private int startPosition = -1;
    private int targetPosition = -1;
    /**
     * touchX and touchY hold the down point, and are then moved to the point where the mode was
     * chosen; every adjustment is measured from that fixed anchor.
     */
    private float touchX;
    private float touchY;
    /**
     * startX and startY are the down point until a mode is chosen, and after that the last handled
     * move, so the slop check compares consecutive moves.
     */
    private float startX;
    private float startY;
    /**
     * Travel of 20dp is needed to choose a mode; moves under 0.5dp since the last handled move are
     * ignored.
     */
    private final int edgeThreshold;
    private final int touchSlop;
    private int gestureMode = MODE_NONE; // 0:invalid gesture

    private GestureDetector detector = new GestureDetector(this);
    @Nullable
    private SeekProgressDialog progressDialog;
    /**
     * When false, a horizontal drag still enters seek mode and shows a message, but targetPosition
     * never moves, so ACTION_UP seeks to the starting position.
     */
    public boolean seekEnabled = true;
    /**
     * Decides whether the seek popup shows its bar and whether a seek shows the controls or resets
     * their state.
     */
    private boolean landscape = true;

    /**
     * The controller's context is cast to Activity, so this only works when the controller lives
     * in an Activity.
     */
    public GestureController(@NonNull VideoController controller) {
        this.controller = controller;
        this.context = controller.getContext();
        this.window = ((Activity) context).getWindow();
        edgeThreshold = DisplayUtils.dp2px(context, 20);
        touchSlop = DisplayUtils.dp2px(context, 0.5f);
    }

    /**
     * Returns false without consuming the event only when the controller has no duration; every
     * other path returns true.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        if (controller.hasDuration() == false) {
            return false;
        }
        // Taps consumed by the detector skip the drag logic entirely.
        if (detector.onTouchEvent(motionEvent)) {
            return true;
        }

        // getAction is not masked, so only these four plain actions are handled; any other action
        // value falls through and is still consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                startX = touchX;
                startY = touchY;
                break;

            case MotionEvent.ACTION_UP:
                // A seek is committed only on ACTION_UP; a cancel ends dragging without seeking.
                if (gestureMode == MODE_SEEK) {
                    controller.seekTo(targetPosition);
                    controller.scheduleHideIfPlaying();
                    controller.setDragging(false);
                }
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (gestureMode == MODE_SEEK) {
                    controller.setDragging(false);
                }
                reset();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = motionEvent.getX() - startX;
                float dy = motionEvent.getY() - startY;
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);
                if (absDx < touchSlop && absDy < touchSlop) { // ignore small gestures.
                    break;
                }
                // 如果还没确定手势类型
                if (gestureMode == MODE_NONE) {
                    //位移还不够大
                    if (absDx < edgeThreshold && absDy < edgeThreshold) {
                        break; //这里不做处理
                    }

                    //如果x轴上的位移量大于y轴上的位置量，就进入快进快退模式
                    if (absDx > absDy) {
                        // A tie (absDx equal to absDy) goes to brightness or volume. For example,
                        // a move of 60px right and 20px down picks seek.
                        gestureMode = MODE_SEEK;
                        startPosition = controller.getCurrentPosition();
                        // Setting the target to the start means a release with no further movement
                        // seeks back to where playback was.
                        targetPosition = startPosition;
                        if (seekEnabled) {
                            controller.cancelAutoHide();
                            controller.setDragging(true);
                        }
                        if (progressDialog == null) {
                            progressDialog = new SeekProgressDialog(context, startPosition, controller.getDuration());
                            progressDialog.setProgressHidden(!landscape);
                        }
                        if(seekEnabled) {
                            progressDialog.setDuration(controller.getDuration());
                            progressDialog.showAtCenter(controller);
                        } else {
                            progressDialog.showMessage("首次观看禁止拖动");
                            progressDialog.showAtCenter(controller);
                        }
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        return true;
                    }

                    //进入音量或者亮度手势
                    if (touchX < controller.getWidth() / 2) { // 亮度
                        gestureMode = MODE_BRIGHTNESS;
                        // The window may have no brightness override, in which case this value is
                        // not positive; adjustBrightness then starts from 0.5.
                        startBrightness = window.getAttributes().screenBrightness;
                        if (brightnessDialog == null) {
                            brightnessDialog = new BrightnessDialog(context, startBrightness);
                        }
                        brightnessDialog.showAtCenter(controller);
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        return true;
                    } else {  // 音量
                        gestureMode = MODE_VOLUME;
                        if (audioManager == null) {
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        }
                        if (maxVolume == -1) {
                            // The stream maximum is read once and cached, because maxVolume stays
                            // set after reset.
                            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (volumeDialog == null) {
                            volumeDialog = new VolumeDialog(context, maxVolume, startVolume);
                        }
                        volumeDialog.showAtCenter(controller);
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        return true;
                    }
                }

                //手势已经产生，对上移下移动作产生效果
                float lastX = motionEvent.getX() - touchX;
                // The deltas come from the anchor fixed when the mode was chosen, so each
                // adjustment sets an absolute value from the start values instead of adding up
                // steps.
                float lastY = motionEvent.getY() - touchY;
                if (gestureMode == MODE_BRIGHTNESS) {
                    adjustBrightness(lastY);
                } else if (gestureMode == MODE_VOLUME) {
                    adjustVolume(lastY);
                } else if (gestureMode == MODE_SEEK) {
                    if(seekEnabled) {
                        adjustSeek(lastX);
                    }
                }
                //设置新的位置
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                break;
        }
        return true;
    }

    public void setSeekEnabled(boolean enabled) {
        this.seekEnabled = enabled;
    }

    /**
     * 改变屏幕亮度百分比，上下移动为正
     * @param lastY
     */
    private void adjustBrightness(float lastY) {
        // A start value at or below zero becomes 0.5, and a start value between 0 and 0.01 is
        // raised to 0.01.
        if (startBrightness <= 0) {
            startBrightness = 0.50f;
        } else if (startBrightness < 0.01f) {
            startBrightness = 0.01f;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A drag over half the view's height spans the full range. For example, a height of 600
        // and a move 150px up gives -(-150)/600*2 = 0.5, so a start of 0.5 becomes 1.0.
        float temp = -lastY / controller.getHeight() * 2;
        // The window value is clamped to 0.01–1, while the unclamped value goes to the dialog,
        // which clamps it to 0–1 itself.
        float brightness = attributes.screenBrightness = startBrightness + temp;
        if (attributes.screenBrightness > 1f) {
            attributes.screenBrightness = 1f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        window.setAttributes(attributes);
        brightnessDialog.setBrightness(brightness);
    }

    /**
     * 调整声音，上下滑动为负
     * @param lastY
     */
    private void adjustVolume(float lastY) {
        // The fraction is cast to int before it is doubled, so volume moves in steps of 2. For
        // example, with a max of 15, a height of 600, a start of 5 and a move 100px up: 100*15/600
        // = 2.5, which becomes 2, times 2 gives 4, plus 5 gives 9. A flag of 0 means no system
        // volume UI is shown.
        float volume = (-lastY);
        volume = volume * maxVolume / controller.getHeight();
        int volume1 = (int) volume * 2;
        volume1 += startVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume1, 0);

        volume = (-lastY);
        // The same conversion on the dialog's 0–100 scale, with the start rescaled: 100*100/600 =
        // 16.67 becomes 16, times 2 gives 32, plus 5*100/15 = 33 gives 65.
        volume = volume * volumeDialog.getMaxVolume() / controller.getHeight();
        volume1 = (int) volume * 2;
        volume1 += startVolume * volumeDialog.getMaxVolume() / maxVolume;
        volumeDialog.setVolume(volume1);
    }

    /**
     * 快进快退效果，左右滑动
     * @param lastX
     */
    @Deprecated
    private void adjustSeek(float lastX) {
        //按滑动距离换算出目标进度
        int interval = (int) (DisplayUtils.px2dp(context, lastX) * 500);
        targetPosition = startPosition + interval;
        controller.setSeekPosition(targetPosition);
        if (progressDialog != null) {
            progressDialog.updateProgress(targetPosition);
            if (landscape) {
                // In landscape the controls are shown while seeking; otherwise their state is
                // reset.
                controller.onControllerShown();
            } else {
                controller.resetControlState();
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A confirmed single tap is only delivered once it cannot become a double tap, and it is
        // forwarded to the controller unchanged.
        controller.onTouchAction(e);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap toggles playback: it pauses and cancels auto-hide while playing, and calls
        // onRetry otherwise.
        if (controller.isPlaying()) {
            controller.pausePlayback(true);
            controller.cancelAutoHide();
        } else {
            controller.onRetry();
        }
        return true;
    }

    /**
     * Runs on every ACTION_UP and ACTION_CANCEL, whatever the mode, so all three popups are
     * dismissed and auto-hide is rescheduled.
     */
    public void reset() {
        gestureMode = MODE_NONE;
        startBrightness = -1;
        startVolume = -1;
        startPosition = -1;
        targetPosition = -1;

        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
        }
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        controller.scheduleHideIfPlaying();
    }

    /**
     * The flag is kept for a seek popup created later, and is applied at once to an existing one.
     */
    public void setLandscape(boolean fullscreen) {
        this.landscape = fullscreen;
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgressHidden(!fullscreen);
    }
}
