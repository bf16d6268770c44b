/*
 * Provides a FrameLayout base for hybrid pages that does little itself. After attach hands it a
 * Fragment and a ContainerEventHandler, it forwards lifecycle listeners, page opening, messaging,
 * title and JS-ready calls to that handler. The Fragment and its Activity are held only through
 * weak references, so page liveness and the activity are looked up again on each call. Loading and
 * error tips go through a TipView: either one given by setTipView, or a default that draws into a
 * DefaultPageTipView added over the content, whose retry click calls the subclass's reload.
 */
package com.ximalaya.ting.android.hybridview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.hybridview.FragmentUtil.ContainerEventHandler;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.DefaultPageTipView;
import com.ximalaya.ting.android.hybridview.view.TipView;
import com.ximalaya.ting.android.hybridview.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class HybridContainerView extends FrameLayout implements HybridContainer {
    /**
     * Set true only by attach and not reset in this class; getActivityContext uses it to choose
     * between the attached activity and the view's own context.
     */
    private Boolean attached = false;

    public HybridContainerView(@NonNull Context context) {
        super(context);
    }

    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private WeakReference<Fragment> attachedFragment;
    private WeakReference<FragmentActivity> attachedActivity;
    private ContainerEventHandler eventHandler;

    private DefaultPageTipView defaultTipView;
    private TipView tipView;


    /**
     * Both arguments must be non-null, otherwise this throws IllegalArgumentException. If the
     * fragment has no activity yet, attachedActivity stays unset and getAttachActivity later asks
     * the fragment for it instead.
     */
    public void attach(Fragment fragment, ContainerEventHandler handler) {
        if (handler == null || fragment == null) {
            throw new IllegalArgumentException();
        }
        attachedFragment = new WeakReference<>(fragment);

        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            attachedActivity = new WeakReference<>(activity);
        }

        eventHandler = handler;
        attached = true;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * 设置 TipView
     *
     * @param tipView {@link TipView}
     */
    public void setTipView(TipView tipView) {
        // The cast requires the TipView to be a View, and adding it first places it above earlier
        // children. Once it is set, getTipView returns it and does not build the default.
        addView((View) tipView);
        this.tipView = tipView;
    }

    /**
     * This method, and the forwarding methods below that have no null check, need attach to have
     * run first, because eventHandler is null until then.
     */
    @Override
    public final void addLifeCycleListener(LifeCycleListener listener) {
        eventHandler.addLifeCycleListener(listener);
    }

    public final void removeLifeCycleListener(LifeCycleListener listener) {
        eventHandler.removeLifeCycleListener(listener);
    }

    public final void setPageActive(boolean active) {
        eventHandler.setPageActive(active);
    }

    public View getContentView() {
        return eventHandler.getContentView();
    }

    protected final Set<LifeCycleListener> getLifeCycleListeners() {
        return eventHandler.getLifeCycleListeners();
    }

    @Override
    public void openPageForResult(Intent intent, PageResultCallback callback) {
        // Failures from the handler are logged and swallowed, so the caller gets no signal that no
        // page was opened.
        try {
            eventHandler.openPageForResult(intent, callback);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start new Page error!!!");
        }
    }

    @Override
    public NativeResponse openPage(Intent intent) {
        try {
            return eventHandler.openPage(intent);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start Activity error!!!");
        }
        // Reached only when the handler threw; the -1 code and message are returned in place of
        // the handler's response.
        return NativeResponse.create(-1, "cannot open page");
    }

    @Override
    public void postMessage(String message) {
        try {
            eventHandler.postMessage(message);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "post message error!!!");
        }
    }

    @Override
    public final FragmentActivity getActivityContext() {
        // Once attached, the attached activity is returned even if it is null. Only an unattached
        // view falls back to its own context, and then only when that context is a
        // FragmentActivity.
        if (attached) {
            return getAttachActivity();
        }
        if (FragmentActivity.class.isInstance(getContext())) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    @Override
    public final TitleView getTitleView() {
        if (eventHandler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        return eventHandler.getTitleView();
    }

    @Override
    public final boolean isPageAlive() {
        // False before attach or after the fragment is collected, because isFragmentActive treats
        // a null fragment as inactive.
        return FragmentUtil.isFragmentActive(getAttachFragment());
    }

    protected FragmentActivity getAttachActivity() {
        // Prefers the activity captured at attach time, then the one the fragment currently has;
        // returns null when both are gone.
        if (attachedActivity != null) {
            FragmentActivity activity = attachedActivity.get();
            if (activity != null) {
                return activity;
            }
        }
        if (attachedFragment != null) {
            Fragment fragment = attachedFragment.get();
            if (fragment != null) {
                return fragment.getActivity();
            }
        }
        return null;
    }

    public final Fragment getAttachFragment() {
        if (attachedFragment != null) {
            Fragment fragment = attachedFragment.get();
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * 把 js 环境是否就绪告知 eventHandler，未 attach 时忽略
     *
     * @param ready js 环境是否就绪
     */
    protected final void setJsReady(boolean ready) {
        if (eventHandler != null) {
            eventHandler.setJsReady(ready);
        }
    }

    protected abstract void reload();

    public TipView getTipView() {
        // Built lazily on the first call; loadPage in this default is ignored.
        if (tipView == null) {
            // 默认实现，转发给 defaultTipView
            tipView = new TipView() {
                @Override
                public void loadPage(Component component, CompPage compPage, OnClickListener listener) {
                    // do nothing
                }

                @Override
                public void showLoading() {
                    if (defaultTipView != null) {
                        defaultTipView.showLoading();
                    }
                }

                @Override
                public void showStatus(int status, long delay) {
                    if (defaultTipView != null) {
                        defaultTipView.showStatus(status, delay);
                    }
                }

                @Override
                public void showStatus(int status) {
                    if (defaultTipView != null) {
                        defaultTipView.showStatus(status);
                    }
                }

                @Override
                public void showError(String errorMsg, int retryMode, int status) {
                    if (defaultTipView != null) {
                        // A retryMode of 0 shows the error without a retry action. Any other value
                        // makes a click show loading again and call reload.
                        defaultTipView.showError(errorMsg, retryMode == 0 ? null : new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(HybridView.TAG, "set click retry");
                                showLoading();
                                reload();
                            }
                        }, status);
                    }
                }

                @Override
                public void hide() {
                    if (defaultTipView != null) {
                        defaultTipView.hide();
                    }
                }
            };
            // The default tip view fills the container and is added after existing children, so it
            // is drawn over them; it starts in status 200.
            defaultTipView = new DefaultPageTipView(getContext());
            addView(defaultTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            defaultTipView.showStatus(200);
        }
        return tipView;
    }
}
