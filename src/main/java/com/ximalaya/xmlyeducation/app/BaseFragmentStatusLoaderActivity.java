/*
 * Base activity that shows loading and error states by swapping whole fragments into the frame
 * returned by getContentFrameId. One slot, contentFragment, is filled by showLoading, showStatus
 * and showFragment and removed by resetStatus, hideStatus and clearStatus. It also watches
 * vertical swipes in dispatchTouchEvent and passes them to findView, which slides the play bar in
 * or out. It keeps a lazily built non-cancelable loading dialog, sets up the status bar, and
 * reports onCreate, onResume, onPause and onDestroy to BaseApplication.
 */
package com.ximalaya.xmlyeducation.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.StatusBarIconUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;
import com.ximalaya.xmlyeducation.widgets.playbar.PlayHorizontalLayout;

/**
 * The suppressed lint check is the one that flags activity classes not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseFragmentStatusLoaderActivity<T extends ToolbarHelper> extends BaseActivity implements ViewFinder {
    /**
     * Compared against raw Y differences in dispatchTouchEvent; derived from 20dp by
     * AndroidUtils.dp2px once, when the class loads.
     */
    public static final int swipeThreshold = AndroidUtils.dp2px(BaseApplication.getInstance(), 20.0F);
    protected T titleBar;
    /**
     * The fragment last placed in the content frame; removeStatusFragment takes it out of the
     * frame but leaves this reference set.
     */
    protected Fragment contentFragment;
    private Dialog loadingDialog;

    /**
     * Raw screen Y of the first ACTION_MOVE of a gesture; tracking starts on a move rather than on
     * ACTION_DOWN.
     */
    private float touchDownY;
    /**
     * True between that first move and ACTION_UP, so only the first move of a gesture sets the
     * start point.
     */
    private boolean touchTracking;
    /**
     * Play bar found in the window's root view by R.id.vol_player_horizontal_layout; once found it
     * is reused.
     */
    private View playBarView;

    /**
     * Read only in onCreate, so setFitStatusBar(false) must run before super.onCreate to have any
     * effect.
     */
    private boolean fitStatusBar = true;

    //是否使用默认的网络异常页面
    private boolean useDefaultStatus = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar becomes transparent with dark icons only when fitStatusBar is on and the
        // window supports a dark status bar; otherwise setContentView later gives it a fixed
        // color.
        if (fitStatusBar && StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setTransparentStatusBar(this);
            StatusBarIconUtils.setDarkStatusBar(this);
        }

        BaseApplication.getInstance().onActivityCreate(this);
    }


    /**
     * 显示加载中
     */
    public void showLoading() {
        // Loading is a BaseStatusFragment built from the fragment_loading_live layout, replacing
        // whatever occupies the content frame; no retry listener is attached.
        contentFragment = BaseStatusFragment.newInstance(R.layout.fragment_loading_live);
        commitStatus(null);
    }

    protected void showStatusFragment(int status, @Nullable View.OnClickListener listener) {
        // useDefaultStatus is read at each call, so setUseDefaultStatus affects only fragments
        // created afterwards.
        contentFragment = BaseStatusFragment.newInstance(status, useDefaultStatus);
        commitStatus(listener);
    }

    /**
     * Shared by showLoading, showStatusFragment and showFragment; callers must set contentFragment
     * first, since this method places whatever the field holds.
     */
    private void commitStatus(@Nullable View.OnClickListener listener) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The retry listener is attached only to a BaseStatusFragment and only when one is given;
        // a plain fragment from showFragment never gets it.
        if (listener != null && contentFragment instanceof BaseStatusFragment) {
            ((BaseStatusFragment) contentFragment).setRetryListener(listener);
        }
        // replace drops every fragment already in the frame, so at most one status or content
        // fragment stays there; commitAllowingStateLoss lets this run after state is saved, at the
        // cost of the change being lost if the activity is restored.
        transaction.replace(getContentFrameId(), contentFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 重置到初始状态，不显示任加载中，没有数据等异常页面
     */
    public void resetStatus() {
        // resetStatus, hideStatus and clearStatus all perform the same removal.
        removeStatusFragment();
    }


    /**
     * 隐藏加载中
     */
    public void hideStatus() {
        removeStatusFragment();
    }

    /**
     * 显示加载异常，没有数据等异常情况
     */
    public void showStatus(int type, int source, String string, @Nullable View.OnClickListener listener) {
        // Only the codes 10, 13, 14, 15 and 16 map to a layout; any other type leaves the frame
        // unchanged, and source and string are not used here.
        switch (type) {
            case 10:
                showStatusFragment(R.layout.fragment_network_error, listener);
                break;
            case 14:
                showStatusFragment(R.layout.fragment_no_download_list, listener);
                break;
            case 15:
                showStatusFragment(R.layout.fragment_course_no_lesson, listener);
                break;
            case 13:
                showStatusFragment(R.layout.fragment_stage_delete, listener);
                break;
            case 16:
                showStatusFragment(R.layout.fragment_empty_book, listener);
                break;
        }
    }

    /**
     * playBarShown tracks whether the bar is taken to be visible; playBarChecked stops findView
     * re-reading the real visibility once the bar was seen visible or found missing.
     */
    boolean playBarShown = false;
    boolean playBarChecked = false;

    /**
     * The id argument is read as a visibility constant: View.VISIBLE slides the bar in,
     * View.INVISIBLE or View.GONE slides it out, any other value only runs the lookup. The bar
     * view, possibly null, is returned in every case.
     */
    @Override
    public View findView(int id) {
        View decorView = getWindow().getDecorView();

        View virtualRootView = decorView.getRootView();

        // While the bar exists but is hidden, each call re-reads its visibility, so a bar shown
        // later by other code is picked up; the check stops only after it is seen visible or not
        // found.
        if (!playBarChecked && virtualRootView != null) {
            if (playBarView == null)
                playBarView = virtualRootView.findViewById(R.id.vol_player_horizontal_layout);

            if (playBarView != null) {
                playBarShown = playBarView.getVisibility() == View.VISIBLE;
                if (playBarShown)
                    playBarChecked = true;
            } else {
                // No bar in this window: stop looking, so later calls skip the lookup and return
                // null.
                playBarChecked = true;
            }
        }

        // Animation runs only for an enabled PlayHorizontalLayout; when getPlayBarGlobalShow is
        // false the bar is returned untouched.
        if (playBarView != null && playBarView.isEnabled() && playBarView instanceof PlayHorizontalLayout) {
            PlayHorizontalLayout playBarLayout = (PlayHorizontalLayout) playBarView;
            if (!playBarLayout.getPlayBarGlobalShow())
                return playBarView;

            // Showing starts one bar height below its place and fully transparent, then moves to
            // translationY 0 and alpha 1 together over 500 ms.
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
                // Hiding is the reverse, from translationY 0 and alpha 1 to one bar height down
                // and alpha 0; the view's visibility itself is not changed.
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


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Watches every touch before it reaches the views to detect a vertical swipe, without
     * consuming any event.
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
                    // A positive offset means the finger moved up. With a 40px threshold, a first
                    // move at y=800 and a lift at y=700 give 100, which hides the bar; a lift at
                    // y=900 gives -100 and shows it; a lift at y=780 gives 20 and does nothing.
                    float yOffset = touchDownY - ev.getRawY();

                    if (yOffset > swipeThreshold) {
                        findView(View.INVISIBLE); // hide
                    } else if (yOffset < -swipeThreshold) {

                        findView(View.VISIBLE); // show
                    }

                }
                break;
        }

        // The event always continues to the normal dispatch, so swipe detection never stops views
        // from receiving it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * show defult loading dialog
     */
    public void showProgressDialog() {
        // Built once and reused: a non-cancelable dialog whose loading icon spins with a linear
        // rotate animation; it is rebuilt only after dismissProgressDialog clears the field.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog_loading);
            LayoutInflater inflater = LayoutInflater.from(this);
            View loadingView = inflater.inflate(R.layout.toast_loading_layout, null, false);
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
            rotateAnim.setInterpolator(new LinearInterpolator());
            loadingView.findViewById(R.id.loading).startAnimation(rotateAnim);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Avoids calling show on a dialog already on screen.
        if (!isLoadingDialogShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // When the activity itself receives back while the dialog is showing, it dismisses the
        // dialog instead of leaving; the dialog object is kept for reuse.
        if (isLoadingDialogShowing()) {
            loadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null) {
            // Clearing the field makes the next showProgressDialog build a fresh dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityStart and onActivityStop are sent at resume and pause, not at the framework's
        // onStart and onStop.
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
        // Intents passed to wrapIntent go through RouterHelper.buildIntent with this activity as
        // context.
        return RouterHelper.buildIntent(this, intent);
    }

    /**
     * 清除当前Fragment
     */
    public void clearStatus() {
        removeStatusFragment();
    }

    public void setFitStatusBar(boolean fitStatusBar) {
        this.fitStatusBar = fitStatusBar;
    }

    /**
     * 是否使用默认加载中和异常
     */
    public void setUseDefaultStatus(boolean useDefaultStatus) {
        this.useDefaultStatus = useDefaultStatus;
    }


    /**
     * Final so every layout goes through the same steps: a fixed status bar color when a dark
     * status bar is unsupported, an emptied title, and creation of the toolbar helper.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_BFC0C1));
        }

        setTitle("");

        getTitleBar();
    }

    /**
     * Lazily wraps R.id.custom_toolbar in a plain ToolbarHelper; the cast to T is unchecked, so a
     * subclass whose T is narrower than ToolbarHelper gets a ClassCastException where it uses the
     * result, unless titleBar was set before.
     */
    protected T getTitleBar() {
        if (titleBar == null) {
            titleBar = (T) new ToolbarHelper((Toolbar) findViewById(R.id.custom_toolbar), this);
        }
        return titleBar;
    }

    protected void removeStatusFragment() {
        // Does nothing before any status or content fragment was placed.
        if (contentFragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.remove(contentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Puts an arbitrary fragment in the same slot as the status fragments, so the next showLoading
     * or showStatus replaces it and any removal call takes it out.
     */
    protected void showFragment(@NonNull Fragment fragment) {
        this.contentFragment = fragment;
        commitStatus(null);
    }

    /**
     * Override to place status and content fragments in a different container.
     */
    public int getContentFrameId() {
        return R.id.frame_content;
    }
}
