/*
 * Shows a white, full-size page with a centred spinner, built in code rather than from a layout.
 * newInstance stores the scroll-wrap flag in the arguments. onCreate copies that flag into the
 * NestedScrollWrapper before onCreateView hands the layout to it, so the flag must be in the
 * arguments before the fragment is created.
 */
package com.ximalaya.xmlyeducation.pages

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.ximalaya.xmlyeducation.utils.scroll.NestedScrollWrapper

class LoadingFragment: Fragment() {


    private var rootLayout: RelativeLayout? = null
    private var progressBar: ProgressBar? = null

    private val viewWrapper = NestedScrollWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance exactly. A missing bundle or key
        // leaves wrapping off.
        viewWrapper.enabled = arguments?.getBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW",
                false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context no view is built and the fragment shows nothing.
        if (context == null) return null

        //create content layout
        rootLayout = RelativeLayout(context)
        rootLayout?.setBackgroundColor(Color.WHITE)
        progressBar = ProgressBar(context)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootLayout?.addView(progressBar, layoutParams)
        // MATCH_PARENT lets CENTER_IN_PARENT place the spinner in the middle of the whole area
        // rather than in a wrap-content box.
        rootLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val wrappedContent = viewWrapper.wrapInScrollView(rootLayout)

        return wrappedContent
    }

    companion object {

        fun newInstance(isWrappedByScrollView: Boolean): LoadingFragment {
            val fragment = LoadingFragment()

            val bundle = Bundle()
            bundle.putBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW",
                    isWrappedByScrollView)
            // Storing the flag in the arguments keeps it available when the system recreates the
            // fragment.
            fragment.arguments = bundle

            return fragment
        }
    }
}
