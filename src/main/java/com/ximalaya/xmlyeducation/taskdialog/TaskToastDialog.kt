/*
 * Shows a task message in a floating system window above other apps, through one lazily created
 * instance built from the application context. bindMessage fills the view's title, text and two
 * buttons. Each button marks the notice read on an IO thread before dismissing, and the positive
 * one also routes to the message link. showView adds the view to the WindowManager and then calls
 * TaskMessageManager.stop. dismiss calls TaskMessageManager.start and then removes the view, so
 * the manager is stopped while the window is shown.
 */
package com.ximalaya.xmlyeducation.taskdialog

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.support.v7.widget.AppCompatButton
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.service.TaskMessageManager
import com.ximalaya.xmlyeducation.service.router.RouteLauncher
import com.ximalaya.xmlyeducation.views.TaskToastView
import io.reactivex.schedulers.Schedulers

/**
 * Floating window that shows a task message with two action buttons.
 */
class TaskToastDialog private constructor(val context: Context) {

    /**
     * Built on first use. Elevation and corner radius both equal 4 dp in pixels, for example 8 px
     * at density 2, and compat padding leaves room for the shadow.
     */
    val view by lazy {
        TaskToastView(context).apply {
            val elevation = this.context.resources.let { it.displayMetrics.density * 4 }
            this.cardElevation = elevation
            this.radius = elevation
            this.useCompatPadding = true
        }
    }

    /**
     * Holds the last message that was bound with a noticeId.
     */
    private var message: TaskMessageManager.Message? = null

    companion object {
        /**
         * Synchronized lazy init gives one dialog per process, built on the application context
         * rather than an activity.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TaskToastDialog(MainApplication.instance())
        }
    }

    private var positiveAction: TaskToastView.ActionButton? = null
    /**
     * A null action is stored, but the button keeps its earlier text and click listener.
     */
    fun setPositiveAction(action: TaskToastView.ActionButton?) {
        positiveAction = action
        if (action != null) {
            view.findViewById<AppCompatButton>(R.id.buttonPos).text = action.title
            view.findViewById<AppCompatButton>(R.id.buttonPos).setOnClickListener(action.clickListener)
        }
    }

    private var negativeAction: TaskToastView.ActionButton? = null
    fun setNegativeAction(action: TaskToastView.ActionButton?) {
        negativeAction = action
        if (action != null) {
            view.findViewById<AppCompatButton>(R.id.buttonNeg).text = action.title
            view.findViewById<AppCompatButton>(R.id.buttonNeg).setOnClickListener(action.clickListener)
        }
    }

    fun isViewAttached(): Boolean {
        return this.view.isAttachedToWindow
    }


    /**
     * Looked up on each access. It is null if the service is not a WindowManager, and then the
     * safe calls skip addView and removeView.
     */
    private val windowManager: WindowManager?
        get() {
            return context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        }

    fun show(msg: TaskMessageManager.Message) {
        bindMessage(msg)
        // A message without a noticeId is not bound, so it is not shown either.
        if ( msg.noticeId != null ) {
            showView()
        }
    }

    fun bindMessage(msg: TaskMessageManager.Message) {
        // With no noticeId nothing is bound, so the view keeps the earlier message as a whole.
        if ( msg.noticeId == null ) {
            com.tencent.mm.opensdk.utils.Log.i(TaskToastDialog::class.java.simpleName, "Message Id 为空，不能显示dialog")
            return
        }

        this.message = msg
        view.contentText = msg.content
        view.title = msg.title

        // Both buttons fire markNoticeRead without waiting for it, so dismiss runs at once, even
        // while the request is still in flight or after it fails.
        setNegativeAction(TaskToastView.ActionButton("稍后处理", View.OnClickListener {
            ApiClient.getInstance().serverApi.markNoticeRead(msg.noticeId)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            this@TaskToastDialog.dismiss()
        }))

        setPositiveAction(TaskToastView.ActionButton("查看详情", View.OnClickListener {
            ApiClient.getInstance().serverApi.markNoticeRead(msg.noticeId)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            val request = RouteLauncher.RouteRequest()
            request.url = msg.link
            // -1 is passed when the message gives no open-link type.
            request.type = msg.openLinkType ?: -1

            RouteLauncher.route(request)
            this@TaskToastDialog.dismiss()
        }))
    }

    protected fun suspendMessageManager() {
        TaskMessageManager.start()
    }

    protected fun resumeMessageManager() {
        TaskMessageManager.stop()
    }

    fun showView() {
        val display = context.resources.displayMetrics;
        // Leaves 10 dp on each side: on a 1080 px wide screen at density 3, the width is 1080 - 60
        // = 1020 px.
        val width = display.widthPixels.minus(10 * display.density * 2)
        val info = WindowManager.LayoutParams(
                width.toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888
        )
        info.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        info.windowAnimations = R.style.TaskDialogAnimation

        // Any exception from addView is caught and only printed, so TaskMessageManager is left as
        // it was.
        try {
            windowManager?.addView(this.view, info)
            // This runs after addView, so it is skipped when adding the view fails.
            resumeMessageManager()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        // Returning early when the view is detached keeps repeated calls from starting
        // TaskMessageManager again or removing a view that is not attached.
        if (!isViewAttached()) {
            return
        }
        suspendMessageManager()
        try {
            windowManager?.removeView(this.view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
