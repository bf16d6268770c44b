/*
 * Shows the fragment_network_error page and routes its button click to one handler. newInstance
 * stores two flags in the arguments: whether to report to the parent fragment, and whether to wrap
 * the view in a scroll view. onCreate reads both flags back. On a click, an explicitly set
 * listener wins; if there is none, the parent fragment or the host activity is tried depending on
 * responseToParent, and nothing happens if that target does not implement ErrorActionListener.
 */
package com.ximalaya.xmlyeducation.pages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.utils.scroll.NestedScrollWrapper
import kotlinx.android.synthetic.main.fragment_network_error.*

class NetWorkErrorFragment : Fragment() {

    interface ErrorActionListener {
        /**
         * The fragment itself is passed so that one handler can tell several error pages apart.
         */
        fun onErrorAction(fragment: NetWorkErrorFragment)
    }

    companion object {
        private val CLASS_NAME = NetWorkErrorFragment::class.qualifiedName
        /**
         * The key is built from the qualified class name.
         */
        private val ARG_KEY_RESPONSE_TO_PARENT = "$CLASS_NAME.ARG_KEY_BOOLEAN_IS_RESPONSE_TO_PARENT_FRAGMENT"

        fun newInstance(isResponseToParent: Boolean, isWrappedByScrollView: Boolean): NetWorkErrorFragment {
            val fragment = NetWorkErrorFragment()
            val bundle = Bundle()
            bundle.putBoolean(NetWorkErrorFragment.getResponseKey(), isResponseToParent)
            bundle.putBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW",
                    isWrappedByScrollView)
            fragment.arguments = bundle

            return fragment
        }

        fun getResponseKey() = ARG_KEY_RESPONSE_TO_PARENT

    }

    // This is set only in onCreate, from the arguments, so it is false until then.
    var responseToParent: Boolean= false
        private set
    private var errorButton: Button? = null

    // This is a plain field kept outside the arguments, so it must be set again on any new
    // instance.
    var listener: ErrorActionListener? = null

    private val viewWrapper = NestedScrollWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        responseToParent = arguments?.getBoolean(ARG_KEY_RESPONSE_TO_PARENT, false) ?: false
        viewWrapper.enabled = arguments?.getBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW",
                false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_network_error, container, false)
        return viewWrapper.wrapInScrollView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic error_action lookup needs the inflated view, so it works here but not
        // before onCreateView returns.
        errorButton = error_action

        errorButton?.setOnClickListener{
            if (listener != null) {
                listener?.onErrorAction(this)
            } else if (responseToParent) {
                val parent = parentFragment
                // A parent that does not implement the interface swallows the click, with no fall
                // back to the activity.
                if (parent != null && parent is ErrorActionListener) {
                    parent.onErrorAction(this)
                }
            } else {
                val activity = activity
                if (activity != null && activity is ErrorActionListener) {
                    activity.onErrorAction(this)
                }
            }

        }
    }

}
