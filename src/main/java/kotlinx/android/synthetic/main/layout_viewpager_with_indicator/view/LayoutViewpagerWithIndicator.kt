// What the Android Extensions plugin generates for layout layout_viewpager_with_indicator (view receivers).
package kotlinx.android.synthetic.main.layout_viewpager_with_indicator.view

import android.view.View
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.widgets.HorizontalViewPager

val View.smartTabLayout: SmartTabLayout
    get() = findViewById(R.id.smartTabLayout)

val View.horizontalViewPager: HorizontalViewPager
    get() = findViewById(R.id.horizontalViewPager)
