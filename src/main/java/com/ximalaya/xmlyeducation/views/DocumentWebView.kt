/*
 * A WebView for document pages that runs JavaScript in a single-column layout, opens tapped images
 * through a preview bridge, and hands every clicked link to an outside app instead of loading it.
 * A lifecycle observer, attached through bindLifecycle, resumes, pauses and destroys the view
 * along with its owner. When WebViewChecker.needsWebViewPatch reports true, pausing is skipped,
 * and destruction waits until about:blank has finished loading.
 */
package com.ximalaya.xmlyeducation.views

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ximalaya.xmlyeducation.constants.KidConstants
import com.ximalaya.xmlyeducation.utils.ImagePickerController
import com.ximalaya.xmlyeducation.utils.ImagePreviewBridge
import com.ximalaya.xmlyeducation.utils.WebViewChecker
import java.util.Arrays

@SuppressLint("SetJavaScriptEnabled")
class DocumentWebView @JvmOverloads constructor(context: Context,
                                                attributeSet: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : WebView(context, attributeSet, defStyleAttr) {

    private var trackContentScroll = false

    /**
     * Reset to false each time a page under KidConstants.LOCAL_HTML_URL starts loading.
     */
    var hasTrackContentScroll: Boolean
        get() = trackContentScroll
        set(value) {
            trackContentScroll = value
        }

    init {
        this.settings.run {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            javaScriptEnabled = true
            useWideViewPort = true
        }

        // The bridge script is injected again on every finished page, because a new page load
        // discards what was injected into the old one.
        val c = ImagePreviewBridge(this)

        // The callback gets an image index and the page's image URLs; the index must not be null,
        // or the call throws.
        c.setOnImageClick { itemIndex, imageUrls ->
            ImagePickerController.previewImage(this.context.applicationContext, Arrays.asList(*imageUrls), itemIndex!!)
        }

        webViewClient = object : WebViewClient() {

            // Returning true keeps the WebView from loading the link itself, so a link is opened
            // only through the ACTION_VIEW intent.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // A link that no installed app handles is dropped.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(KidConstants.LOCAL_HTML_URL)) {
                        hasTrackContentScroll = false
                    }
                }
            }

            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                c.injectScript()

                if (!hasTrackContentScroll && !TextUtils.isEmpty(url)) {
                    url.startsWith(KidConstants.LOCAL_HTML_URL)
                }
            }
        }
    }

    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume(lifecycleOwner: LifecycleOwner) {
            // Errors from resuming are logged, not rethrown, so they cannot break the owner's
            // lifecycle dispatch.
            try {
                onResume()
            } catch (e: Exception) {
                Log.e("AudioPlayActivity", "恢复webView失败")
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause(lifecycleOwner: LifecycleOwner) {
            try {
                // With the patch flag set, the view is not paused at all.
                if (!WebViewChecker.needsWebViewPatch(context)) {
                    onPause()
                }
            } catch (e: Exception) {
                Log.e("AudioPlayActivity", "暂停webView失败")
                e.printStackTrace()
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(lifecycleOwner: LifecycleOwner) {
            // Teardown order: stop loading, swap in a client that only waits for about:blank,
            // detach child views, then load about:blank.
            stopLoading()
            // The replacement client also drops the link and image handlers set in init, so
            // nothing else reacts during teardown.
            setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    if (WebViewChecker.needsWebViewPatch(context)) {
                        if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                            try {
                                destroy()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            })
            removeAllViews()
            try {
                // Without the patch flag the view is destroyed right away; with it, destroy runs
                // from the client above once about:blank finishes.
                loadUrl("about:blank")
                if (!WebViewChecker.needsWebViewPatch(context)) {
                    destroy()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A bound owner destroys this view on ON_DESTROY, so the view must not be reused after that
     * event.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Removing the observer stops this owner from resuming, pausing or destroying the view.
     */
    fun unbindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

}
