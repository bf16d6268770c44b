/*
 * Shows a static task screen. It sets activity_unsupport_task as the layout, titles the bar, and
 * shows a status fragment from fragment_unsupport_task; getContentFrameId returns
 * content_framelayout as its content frame id.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.os.Bundle
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

class UnSupportedTaskActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsupport_task)
        titleBar.setTitle("学习任务")
        showStatusFragment(R.layout.fragment_unsupport_task, null)
    }

    override fun getContentFrameId(): Int {
        return R.id.content_framelayout
    }
}
