/*
 * Checks whether a Fragment's page can still be used, and declares the set of calls a hosting
 * container forwards its page operations to.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ximalaya.ting.android.hybridview.view.TitleView;

import java.util.Set;

public class FragmentUtil {



    public static boolean isFragmentActive(Fragment fragment) {
        if (fragment == null ||
                fragment.isRemoving() ||
                fragment.getActivity() == null ||
                fragment.getActivity().isFinishing() ||
                fragment.getActivity().isRestricted()) {
            return false;
        }

        // Activity.isDestroyed exists only from API 17. Below that level, or when the call throws,
        // the fragment counts as active once the earlier checks pass.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (fragment.getActivity().isDestroyed()) {
                    return false;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return true;
    }

    /**
     * HybridContainerView forwards listener, page-opening, messaging, title and JS-ready calls to
     * this interface after attach.
     */
    public interface ContainerEventHandler {
        void addLifeCycleListener(LifeCycleListener lifeCycleListener);
        NativeResponse openPage(Intent intent);
        void openPageForResult(Intent intent, HybridContainer.PageResultCallback callback);
        void postMessage(String msg);
        void removeLifeCycleListener(LifeCycleListener lifeCycleListener);
        TitleView getTitleView();
        View getContentView();
        boolean setPageActive(boolean active);
        Set<LifeCycleListener>  getLifeCycleListeners();
        void setJsReady(boolean ready);
    }
}
