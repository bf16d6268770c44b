package com.ximalaya.xmlyeducation.app;

import android.view.View;

/**
 * Lets code look up a view by id through whatever container implements this.
 */
public interface ViewFinder {
    /**
     * 根据ID查找view
     * @param id unique ID of view
     * @return found view
     */
    View findView(int id);
}
