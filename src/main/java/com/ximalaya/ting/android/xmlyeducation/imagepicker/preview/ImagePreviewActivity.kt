/*
 * Shows a preview of a list of image URLs, starting at a chosen index, by hosting a
 * PreviewImageFragment. onCreate reads the index and URL array from the launching intent, builds
 * the fragment from them, and finishes the activity when the fragment reports an outside click.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.preview

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.ximalaya.ting.android.xmlyeducation.common.utils.R

class ImagePreviewActivity : AppCompatActivity() {
    private var currentIndex: Int = 0
    private val imageUrlList = ArrayList<String>()
    private lateinit var fragment: PreviewImageFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        // Must run before the fragment is built, because newInstance takes the index and the list
        // that it fills.
        readIntentExtras()
        fragment = PreviewImageFragment.newInstance(currentIndex, imageUrlList)
        fragment.setExternalClickListener(View.OnClickListener {
            finish()
        })
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutImagePreviewFragmentContainer, fragment)
                .commit()
    }

    private fun readIntentExtras() {
        currentIndex = intent.getIntExtra("IntentExtKeyIntCurrentIndex", 0)
        // A missing URL array gives an empty list, not null.
        imageUrlList.addAll(intent.getStringArrayExtra("IntentExtKeyStrArrImageUrls") ?: arrayOf())
    }

    companion object
}
