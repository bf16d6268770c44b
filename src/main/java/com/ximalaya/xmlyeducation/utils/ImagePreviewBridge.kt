/*
 * Lets native code react to taps on images inside a WebView. Construction enables JavaScript and
 * exposes this object to page scripts under a fixed name. injectScript then runs a script that
 * collects one URL per img element, preferring its data-origin attribute over src. It wires each
 * image's click to call openImagePreview with that image's index and the full URL list, which is
 * forwarded to the callback set through setOnImageClick.
 */
package com.ximalaya.xmlyeducation.utils

import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView

class ImagePreviewBridge(private val webView: WebView) {
    private var onImageClick: ((Int, Array<String>) -> Unit)? = null
    private val bridgeName = "androidBridge"
    private val originAttribute = "data-origin"


    private val script = """
        var imgDoms = window.document.getElementsByTagName("img");
        var allImageUrls = [];

        for (var i = 0; i < imgDoms.length; i++) {
            var imgDom = imgDoms[i];
            var thumbImgUrl = imgDom.src;
            var rawImgUrl = imgDom.getAttribute("$originAttribute");
            if (rawImgUrl !== null && rawImgUrl !== undefined && rawImgUrl !== '') {
                allImageUrls.push(rawImgUrl);
            } else {
                allImageUrls.push(thumbImgUrl);
            }
        }
        for (var i = 0; i < imgDoms.length; i++) {
            (function(i) {
                imgDoms[i].addEventListener("click", function(e) {
                    window.$bridgeName.openImagePreview(i, allImageUrls);
                });
            })(i);
        }
    """


    init {
        val webSettings = webView.getSettings()
        if (!webSettings.javaScriptEnabled) {
            webSettings.javaScriptEnabled = true
        }
        // Allow http resources inside https pages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        // The injected script calls window.androidBridge, so this name must match bridgeName as
        // used inside the script.
        webView.addJavascriptInterface(this, bridgeName)
    }


    fun setOnImageClick(callback: ((Int, Array<String>) -> Unit)?) {
        this.onImageClick = callback
    }

    /**
     * Run this after the page's images exist: images added later get no click handler and are
     * missing from the URL list.
     */
    fun injectScript() {
        webView.evaluateJavascript(script, ImagePreviewNoOpCallback)
    }

    @JavascriptInterface
    fun openImagePreview(currentImgIndex: Int, allImageUrls: Array<String>) {
        onImageClick?.invoke(currentImgIndex, allImageUrls)
    }

    private object ImagePreviewNoOpCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            // The return value is ignored.
        }
    }

}
