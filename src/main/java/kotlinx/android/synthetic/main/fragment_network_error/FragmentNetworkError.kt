// What the Android Extensions plugin generates for layout fragment_network_error (the ids the code uses).
package kotlinx.android.synthetic.main.fragment_network_error

import android.support.v4.app.Fragment
import android.widget.Button
import com.ximalaya.xmlyeducation.R

val Fragment.error_action: Button?
    get() = view?.findViewById(R.id.error_action)
