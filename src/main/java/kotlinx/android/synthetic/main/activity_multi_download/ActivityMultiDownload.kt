// What the Android Extensions plugin generates for layout activity_multi_download (activity receivers, the ids the code uses).
package kotlinx.android.synthetic.main.activity_multi_download

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout
import com.ximalaya.xmlyeducation.R

/**
 * Activity receivers call the activity's own findViewById. It searches the content view on every
 * read and finds nothing before setContentView.
 */
val Activity.buttonDownload: Button
    get() = findViewById(R.id.buttonDownload)

val Activity.checkBoxChooseAll: CheckBox
    get() = findViewById(R.id.checkBoxChooseAll)

val Activity.imageViewBack: ImageView
    get() = findViewById(R.id.imageViewBack)

val Activity.imageViewPageIndexArrow: ImageView
    get() = findViewById(R.id.imageViewPageIndexArrow)

val Activity.linearLayoutChoosePageIndex: LinearLayout
    get() = findViewById(R.id.linearLayoutChoosePageIndex)

/**
 * The layout that drives pull-to-refresh and load-more on this screen.
 */
val Activity.swipeToLoadLayout: SwipeToLoadLayout
    get() = findViewById(R.id.swipeToLoadLayout)

val Activity.textViewPageIndex: TextView
    get() = findViewById(R.id.textViewPageIndex)

val Activity.textViewSelectedDatasDescription: TextView
    get() = findViewById(R.id.textViewSelectedDatasDescription)

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * swipe_target is also the id SwipeToLoadLayout looks up for its scrolling target, and this
 * property is named after that id exactly.
 */
val Activity.swipe_target: RecyclerView
    get() = findViewById(R.id.swipe_target)
