/*
 * Hosts a DocumentWebView inside a NestedScrollView and renders the HTML strings it receives
 * through LiveData. Once the activity is created, the fragment takes the activity-scoped
 * DocumentWebviewViewModel as its TitleProvider if that view model implements the interface, and
 * it loads each emitted value into the web view. The web view is bound to this fragment's
 * lifecycle from onViewCreated until onDestroy.
 */
package com.ximalaya.xmlyeducation.pages

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.config.AppConfig
import com.ximalaya.xmlyeducation.pages.audioplay.viewmodel.DocumentWebviewViewModel
import com.ximalaya.xmlyeducation.views.DocumentWebView

/**
 * 承载 [DocumentWebView] 的可滚动页面
 */
class DocumentWebViewFragment : Fragment() {
    private var provider: TitleProvider? = null

    private var webView: DocumentWebView? = null

    fun getViewModel(): DocumentWebviewViewModel? {
        return activity?.let {
            ViewModelProviders.of(it).get(DocumentWebviewViewModel::class.java)
        }
    }

    /**
     * Each emitted string is loaded as a whole HTML page, with relative links resolved against
     * AppConfig.baseUrl; nothing loads before the view exists.
     */
    private val dataObserver = Observer<String> {
        webView?.loadDataWithBaseURL(AppConfig.baseUrl, it, "text/html", "UTF-8", null)
    }

    /**
     * 切换内容提供者，并把数据观察从旧的提供者转移到新的提供者
     */
    fun setContentProvider(provider: TitleProvider?) {
        // Detaching first stops an earlier provider from still driving the page; passing null only
        // stops observing.
        if (this.provider != null) {
            this.provider?.liveData?.removeObserver(dataObserver)
        }
        this.provider = provider
        // The observer is tied to this fragment's lifecycle, so updates arrive only while the
        // fragment is at least started.
        this.provider?.liveData?.observe(this, dataObserver)
    }

    fun getWebView() = webView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var nestedScrollView: NestedScrollView? = null
        // Without a context no views are made and null is returned.
        context?.also {
            webView = DocumentWebView(it)
            nestedScrollView = NestedScrollView(it).also { nested ->
                nested.addView(webView)

            }
        }
        return nestedScrollView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView?.bindLifecycle(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.unbindLifecycle(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (getViewModel() is TitleProvider) {
            setContentProvider(getViewModel() as TitleProvider)
        } else {
            LogUtils.log("Must set viewmodel as WebViewContentLiveDataProvider to support livedata change observe")
        }
    }

    interface TitleProvider {
        val liveData: LiveData<String>
    }
}
