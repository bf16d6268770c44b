/*
 * Overrides setContentVisible to do nothing, so menu visibility changes never hide this tab
 * fragment's view.
 */
package com.ximalaya.xmlyeducation.app;

public class BaseTabFragment extends BaseLoaderFragment {

    @Override
    protected void setContentVisible(boolean visible) {
        //do nothing
    }
}
