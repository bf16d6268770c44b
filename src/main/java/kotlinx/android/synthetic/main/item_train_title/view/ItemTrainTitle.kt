// What the Android Extensions plugin generates for layout item_train_title (view receivers, the ids the code uses).
package kotlinx.android.synthetic.main.item_train_title.view

import android.view.View
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)
