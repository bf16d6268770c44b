/*
 * Manages a fragment whose content frame holds one child fragment at a time (a loading screen, a
 * status screen or real content), swapped through the child fragment manager. It also builds a
 * default TitleBar in the title bar container when that container is empty, and offers a lazily
 * built loading dialog. onAttach stores the host Activity, onViewCreated stores the root view, and
 * onActivityCreated then builds the title bar. The loading, status and content methods all set
 * contentFragment and then commit it through commitContent. setMenuVisibility also shows or hides
 * the whole view.
 */
package com.ximalaya.xmlyeducation.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseFragment;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.widgets.TitleBar;

public class BaseLoaderFragment extends BaseFragment {

    /**
     * Set in onViewCreated; until then findView searches the host activity's views instead.
     */
    public View rootView;
    protected Activity attachedActivity;
    /**
     * The TitleBar built by initEmptyView; it stays null when the title bar container is missing
     * or already has children.
     */
    protected TitleBar emptyView;
    /**
     * The child fragment last put into the content frame; removeContent removes this one.
     */
    protected Fragment contentFragment;
    protected Context appContext;
    /**
     * Set only in the constructor, to false, and passed to status fragments that are built without
     * custom text.
     */
    private boolean useDefaultStyle;

    public BaseLoaderFragment() {
        useDefaultStyle = false;
        appContext = BaseApplication.getInstance() ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated has set rootView, so the title bar container is looked up
        // inside this fragment's own view.
        initEmptyView();
        super.onActivityCreated(savedInstanceState);
    }

    public void showLoading(){
        if (!isAdded()) {
            return;
        }
        contentFragment = createLoadingFragment();
        // No retry listener, because the loading screen has no retry action.
        commitContent(null);
    }

    /**
     * Every content swap goes through here. The retry listener is attached only when the new child
     * is a BaseStatusFragment, so it is dropped for plain content fragments.
     */
    private void commitContent(@Nullable View.OnClickListener listener){
        if (!isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (listener != null && contentFragment instanceof BaseStatusFragment) {
            ((BaseStatusFragment)contentFragment).setRetryListener(listener);
        }
        transaction.replace(getContentFrameId(), contentFragment);
        // Allowing state loss lets a swap issued after the activity saved its state go through
        // rather than throw, at the cost that it may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    protected Fragment createLoadingFragment(){
        return BaseStatusFragment.newInstance(R.layout.fragment_loading);
    }

    protected void showStatus(int type, @Nullable final View.OnClickListener retryListener) {
        contentFragment = BaseStatusFragment.newInstance(type, useDefaultStyle);
        commitContent(retryListener);
    }

    private void showStatusWithText(int type, @Nullable final View.OnClickListener retryListener, @Nullable String tips) {
        if (!isAdded()) {
            return;
        }
        // Without tips the status fragment takes the default-style flag; with tips it takes the
        // text instead and gets no style flag.
        if (tips == null) {
            contentFragment = BaseStatusFragment.newInstance(type, useDefaultStyle);
        } else {
            contentFragment = BaseStatusFragment.newInstance(type, tips);
        }
        commitContent(retryListener);
    }

    protected void setContentFragment(@NonNull Fragment fragment){
        if (!isAdded()) {
            return;
        }

        contentFragment = fragment;
        commitContent(null);
    }

    /**
     * Removes the child but leaves contentFragment pointing at it, so a later call repeats the
     * removal on the same fragment.
     */
    protected void removeContent(){
        if (!isAdded()) {
            return;
        }
        if(contentFragment != null){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(contentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void clearStatus() {
        removeContent();
    }

    public void hideStatus() {
        removeContent();
    }

    /**
     * Picks a status layout from pageState. Only cases 19, 17, 18, 20 and 22 forward message; the
     * others pass null, so their layouts use the default style. For example, pageState 18 shows
     * fragment_class_no_course with message as its text.
     */
    public void showStatus(int pageState,int liveType,String message, @Nullable final View.OnClickListener retryListener) {
        switch (pageState){
            case 19:
                showStatusWithText(R.layout.fragment_class_no_book,retryListener,message);
                break;
            case 10:
                showStatusWithText(R.layout.fragment_network_error, retryListener, null);
                break;
            case 13:
                showStatusWithText(R.layout.fragment_stage_delete, retryListener, null);
                break;
            case 14:
                showStatusWithText(R.layout.fragment_no_download_list, retryListener, null);
                break;
            case 15:
                showStatusWithText(R.layout.fragment_course_no_lesson,retryListener,null);
                break;
            case 17:
            case 18:
            case 20:
                showStatusWithText(R.layout.fragment_class_no_course,retryListener,message);
                break;

            //直播页无数据共用
            case 22:
                showStatusWithText(R.layout.live_none_data_layout,retryListener,message);
                break;
            case 21:
                showStatusWithText(R.layout.fragment_network_error_small,retryListener,null);
                break;

            // Any other pageState leaves the current content unchanged.
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null context is ignored, but a non-Activity context throws, because the title bar is
        // later built from attachedActivity.
        if (context != null) {
            if (context instanceof Activity) {
                attachedActivity = (Activity) context;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private void initEmptyView() {
        ViewGroup container = (ViewGroup) findView(getTitleBarId());
        // The default title bar, with a title action and a back action that calls the activity's
        // onBackPressed, is built only into an empty container; onEmptyViewCreated then lets
        // subclasses adjust it.
        if (container != null && container.getChildCount() <= 0) {
            emptyView = new TitleBar(attachedActivity)
                    .attachTo(container)
                    .addAction(TitleBar.TitleAction.createTitleAction(), null)
                    .addAction(TitleBar.TitleAction.createBackAction(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    }).layoutActions();
            onEmptyViewCreated(emptyView);
        } else if (container != null) {
            StatusBarUtils.applyStatusBarPadding(getActivity(), container);
        }
    }

    protected void onEmptyViewCreated(TitleBar emptyView) {
        //do nothing
    }

    /**
     * Before onViewCreated, the lookup falls back to the whole activity view hierarchy.
     */
    private View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : getActivity().findViewById(id);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hiding the menu also hides the root view (GONE), so a page that is not current takes up
        // no layout space.
        setContentVisible(menuVisible);
    }

    protected void setContentVisible(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private Dialog loadingDialog;
    /**
     * The dialog is built once and reused: a rotating view animated at constant speed, cancelable
     * by back press or an outside touch.
     */
    public void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity(), R.style.dialog_loading);
            View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.toast_loading_layout, null, false);
            Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
            loadingAnim.setInterpolator(new LinearInterpolator());
            loadingView.findViewById(R.id.loading).startAnimation(loadingAnim);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        // Calling this twice shows the dialog only once.
        if (!isProgressShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismissing clears the field so the next show builds a new dialog; a dialog the user
     * cancelled is not showing, so it is kept and reused.
     */
    public void dismissProgressDialog() {
        if (isProgressShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isProgressShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Subclasses can override these ids to point at their own title bar container and content
     * frame.
     */
    public int getTitleBarId() {
        return R.id.container_title_bar;
    }

    public int getContentFrameId() {
        return R.id.frame_content;
    }
}
