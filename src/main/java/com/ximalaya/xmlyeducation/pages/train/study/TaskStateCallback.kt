/*
 * Host hooks the fragment calls: getTip for an empty or null item list, and showError when items
 * arrive while the fragment is not added.
 */
package com.ximalaya.xmlyeducation.pages.train.study

interface TaskStateCallback {
    fun getTip()
    fun showError()
}
