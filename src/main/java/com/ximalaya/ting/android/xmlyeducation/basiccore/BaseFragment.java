/*
 * Empty support Fragment subclass that adds no behavior of its own.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
