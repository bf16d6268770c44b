/*
 * Base activity that shows loading and error states through a TopWrapController created in
 * setContentView, rather than by swapping fragments. It also has a final setContentView that sets
 * the status bar color, title and toolbar helper, and swipe detection in dispatchTouchEvent that
 * feeds findView to slide the play bar in or out. It keeps a lazily built, cancelable loading
 * dialog and reports lifecycle steps to BaseApplication. statusView exists only after
 * setContentView, so the status methods must not be called earlier.
 */
package com.ximalaya.xmlyeducation.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.StatusBarIconUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;
import com.ximalaya.xmlyeducation.widgets.TopWrapController;
import com.ximalaya.xmlyeducation.widgets.playbar.PlayHorizontalLayout;

public class BaseLoaderActivity<T extends ToolbarHelper> extends BaseActivity implements ViewFinder {
    public static final int swipeThreshold = AndroidUtils.dp2px(BaseApplication.getInstance(), 20.0F);
    protected T titleBar;
    /**
     * Null until setContentView runs; each setContentView call replaces it with a new, hidden
     * controller.
     */
    protected TopWrapController statusView = null;
    private Dialog loadingDialog;

    private float touchDownY;
    private boolean touchTracking;
    private View playBarView;

    /**
     * Never changed in this class, so the onCreate check depends only on window support.
     */
    private boolean fitStatusBar = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Status bar setup runs before super.onCreate here, so it is done before any layout is
        // set.
        if (fitStatusBar && StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setTransparentStatusBar(this);
            StatusBarIconUtils.setDarkStatusBar(this);
        }
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().onActivityCreate(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_BFC0C1));
        }

        setTitle("");

        getTitleBar();

        // Created after the layout is set and hidden at once, so nothing shows until showStatus is
        // called.
        statusView = new TopWrapController(this, null);
        statusView.hideIfVisible();

    }

    protected T getTitleBar() {
        if (titleBar == null) {
            titleBar = (T) new ToolbarHelper((Toolbar) findViewById(R.id.custom_toolbar), this);
        }
        return titleBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().onActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().onActivityDestroy(this);
    }


    @Override
    public Intent wrapIntent(Intent intent) {
        return RouterHelper.buildIntent(this, intent);
    }

    /**
     * Loading is signalled by hiding the top wrap; this method shows no separate loading view.
     */
    public void showLoading() {
        statusView.hideTopWrap();
    }

    /**
     * clearStatus and hideStatus both just hide the controller if it is visible.
     */
    public void clearStatus() {
        statusView.hideIfVisible();
    }

    /**
     * All four arguments go to TopWrapController.showTopWrap unchanged, including source and the
     * message string.
     */
    public void showStatus(int type, int source, String string, View.OnClickListener listener) {
        statusView.showTopWrap(type, source, string, listener);
    }

    public void hideStatus() {
        statusView.hideIfVisible();
    }



    /**
     * shown is the assumed bar state; checked stops findView re-reading the real visibility once
     * the bar was seen visible or found missing.
     */
    boolean playBarShown = false;
    boolean playBarChecked = false;

    /**
     * Reads id as a visibility constant: VISIBLE animates the bar in and INVISIBLE or GONE
     * animates it out over 500 ms, moving by its height and fading. Only an enabled
     * PlayHorizontalLayout with getPlayBarGlobalShow true is animated, and the bar view, possibly
     * null, is returned.
     */
    @Override
    public View findView(int id) {
        View decorView = getWindow().getDecorView();

        View virtualRootView = decorView.getRootView();

        if (!playBarChecked && virtualRootView != null) {
            if (playBarView == null)
                playBarView = virtualRootView.findViewById(R.id.vol_player_horizontal_layout);

            if (playBarView != null) {
                playBarShown = playBarView.getVisibility() == View.VISIBLE;
                if (playBarShown)
                    playBarChecked = true;
            } else {
                playBarChecked = true;
            }
        }

        if (playBarView != null && playBarView.isEnabled() && playBarView instanceof PlayHorizontalLayout) {
            PlayHorizontalLayout playBarLayout = (PlayHorizontalLayout) playBarView;
            if (!playBarLayout.getPlayBarGlobalShow())
                return playBarView;

            if (id == View.VISIBLE && !playBarShown) {
                playBarShown = true;
                // show the play bar
                // animate to show
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(playBarLayout, "translationY",
                        playBarLayout.getHeight(), 0);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(playBarLayout, "alpha", 0, 1);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(translateAnim).with(alphaAnim);
                animSet.setDuration(500);
                animSet.start();
            } else if ((id == View.INVISIBLE || id == View.GONE) && playBarShown) {
                playBarShown = false;
                // animate to hide
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(playBarLayout, "translationY",
                        0, playBarLayout.getHeight());
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(playBarLayout, "alpha", 1, 0);

                AnimatorSet animSet = new AnimatorSet();
                animSet.play(translateAnim).with(alphaAnim);
                animSet.setDuration(500);
                animSet.start();
            }
        }
        return playBarView;
    }

    /**
     * Closes the play bar through closePlayBar, finding and caching it first if needed; it does
     * not touch playBarShown or playBarChecked, and it expects the layout to hold a
     * PlayHorizontalLayout under R.id.vol_player_horizontal_layout.
     */
    public void refreshPlayBar() {

        if (playBarView == null) {
            View decorView = getWindow().getDecorView();
            View virtualRootView = decorView.getRootView();
            if (virtualRootView != null) {
                playBarView = virtualRootView.findViewById(R.id.vol_player_horizontal_layout);
                ((PlayHorizontalLayout)playBarView).closePlayBar();
            }
        }else{
            ((PlayHorizontalLayout)playBarView).closePlayBar();
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Records raw Y at the first ACTION_MOVE and, at ACTION_UP, hides the bar when the finger rose
     * more than swipeThreshold and shows it when the finger fell more; for example, a start at 800
     * and a lift at 700 give an offset of 100. Every event still reaches super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!touchTracking) {
                    touchDownY = ev.getRawY();
                    touchTracking = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchTracking) {
                    touchTracking = false;
                    float yOffset = touchDownY - ev.getRawY();

                    if (yOffset > swipeThreshold) {
                        findView(View.INVISIBLE); // hide
                    } else if (yOffset < -swipeThreshold) {

                        findView(View.VISIBLE); // show
                    }

                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * show defult loading dialog
     */
    public void showProgressDialog() {
        // Built once and reused until dismissProgressDialog clears it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog_loading);
            LayoutInflater inflater = LayoutInflater.from(this);
            View loadingView = inflater.inflate(R.layout.toast_loading_layout, null, false);
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
            rotateAnim.setInterpolator(new LinearInterpolator());
            loadingView.findViewById(R.id.loading).startAnimation(rotateAnim);
            loadingDialog.setContentView(loadingView);
            // This dialog closes on back or an outside tap; such a close keeps the object, which
            // the next show reuses.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        if (!isLoadingDialogShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * False when no dialog was built or after dismissProgressDialog.
     */
    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }


}
