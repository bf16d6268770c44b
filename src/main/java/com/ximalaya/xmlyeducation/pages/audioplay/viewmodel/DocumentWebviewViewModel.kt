/*
 * Hands DocumentWebViewFragment a read-only view of a mutable title, so code writes to titleData
 * while the fragment observes liveData.
 */
package com.ximalaya.xmlyeducation.pages.audioplay.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.xmlyeducation.pages.DocumentWebViewFragment

class DocumentWebviewViewModel : ViewModel(), DocumentWebViewFragment.TitleProvider {

    val titleData = MutableLiveData<String>()

    override val liveData: LiveData<String>
        get() = titleData

}
