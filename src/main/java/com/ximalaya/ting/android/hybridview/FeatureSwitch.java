/*
 * Yes/no switch; HybridInitializer.isEnabled returns its answer when one is set.
 */
package com.ximalaya.ting.android.hybridview;

public interface FeatureSwitch {
    boolean isEnabled();
}
