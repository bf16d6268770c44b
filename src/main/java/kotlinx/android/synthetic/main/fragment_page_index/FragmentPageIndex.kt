// What the Android Extensions plugin generates for layout fragment_page_index (fragment receivers, the ids the code uses).
package kotlinx.android.synthetic.main.fragment_page_index

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.ximalaya.xmlyeducation.R

val Fragment.pageIndexView: RecyclerView
    get() = view!!.findViewById(R.id.pageIndexView)
