/*
 * Dialog button listener that calls comment.delete for the given resource, shows a failure toast
 * when the result is false or an error occurs, and calls onDeleted on success.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import com.ximalaya.xmlyeducation.bean.usercommon.Comment
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private class DeleteCommentClickListener(private val comment: Comment, private val resourceId: Long, private val resourceType: ResourceType, private val activity: Activity, private val onDeleted: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The delete runs on the IO scheduler and its result is observed on the main thread, so
        // the toast and onDeleted both run there.
        comment.delete(resourceId, resourceType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success ->
                    if (!success) {
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                    } else onDeleted()
                }, { error ->
                    error.printStackTrace()
                    // A thrown error prints its stack trace and then gets the same failure toast
                    // as a false result.
                    Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                })
    }
}
