/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.content.DialogInterface

private object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
