/*
 * Collects user track events and uploads them in batches as JSON to a tracking server. Each push
 * either uploads at once when isUploadImmediately is set, or queues events and calls
 * onTrackElementChange. That method drains the whole queue into one upload once the queue holds
 * cacheSize events, or when an "auto" event asks for it. doUpload uses alowUpload as a single
 * in-flight gate: it clears the flag before the request and sets it again on success or error.
 * While the flag is false, queued events wait for a later push.
 */
package com.ximalaya.xmlyeducation.bean.usertrack

import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.config.EnvironmentConfig
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.EducationApi
import com.ximalaya.xmlyeducation.network.NetworkConfig
import com.ximalaya.xmlyeducation.service.account.Account
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import retrofit2.http.DELETE

/**
 * Description--用户轨迹上传工具类
 */
class UserTrackManager private constructor() {

    private var lastUploadTime: Long? = null
    private val singleScheduler = SingleScheduler()
    var isUploadImmediately: Boolean = false
    private val queue: LinkedBlockingQueue<UserTrack> = LinkedBlockingQueue()
    var cacheSize = DEFAULT_CACHE_SIZE
    /**
     * Built once per instance. A null encoded manufacturer becomes an empty string.
     */
    private val ua = XiMaCookieManager.RequestHeaders.formatUserAgent(
            "2.0.1", DeviceInfoUtil.getEncodedManufacturer()
            ?: "", Build.VERSION.SDK_INT)

    companion object {

        private const val KEY_SEND_TIME = "sendTime"
        private const val KEY_EVENTS = "events"

        // Batch threshold copied into cacheSize. With 3, the third queued event triggers an
        // upload.
        private var DEFAULT_CACHE_SIZE = 3

        // One minute as a (count, unit) pair. timeoutDuration turns it into 60000 ms.
        private val DEFAULT_THREAD_POOL_SCHEDULE_DURATION = 1L to TimeUnit.MINUTES

        val instance: UserTrackManager by lazy {
            UserTrackManager()
        }

    }

    fun getUserTrackRetrofitManager(): NetworkConfig {
        return NetworkConfig.instance
    }

    /**
     * True while no upload request is pending. Checked by both doUpload and onTrackElementChange.
     */
    var alowUpload: Boolean

    init {
        alowUpload = true
    }

    private val timeoutDuration = DEFAULT_THREAD_POOL_SCHEDULE_DURATION.run {
        this.second.toMillis(this.first)
    }

    @DELETE
    fun push(userTrackList: List<UserTrack>) {
        // An empty list neither uploads nor triggers a queue check.
        if (userTrackList.isEmpty())
            return
        if (isUploadImmediately) {
            doUpload(userTrackList)
        } else {
            userTrackList.forEach {
                queue.offer(it)
            }
            onTrackElementChange(false)
        }
    }

    /**
     *track事件放到队列里
     * **/

    fun push(userTrack: UserTrack) {

        // The account service is looked up on every push. The `!!` below requires it to be
        // registered once the queued path runs.
        val accountService = MainApplication.getInstance().getService("account") as LoginController<*>?

        if (isUploadImmediately) {
            doUpload(listOf(userTrack))
        } else {

            // The login check applies only to the queued path. Immediate mode uploads whether or
            // not a user is logged in.
            if (!accountService!!.isLogin()) {
                return
            }

            // "auto" 事件不入队，只触发立即上传队列
            var needDoUpload = false
            // An "auto" event carries no data of its own. It only forces whatever is queued to
            // upload now, even below cacheSize.
            if (userTrack.trackParams.eventName != "auto") {
                queue.offer(userTrack)
            } else {
                needDoUpload = true
            }

            onTrackElementChange(needDoUpload)
        }

    }

    private fun doUpload(dataList: List<UserTrack>) {
        // Returns at once while another request is in flight, so dataList is not sent by this
        // call.
        if (alowUpload == false) {
            return
        }
        alowUpload = false
        var array = JsonArray()
        var body = JsonObject()
        dataList.forEach {

            array.add(it.toFormat(it))
        }
        // The request body has the shape {"logs": [formatted track, ...]}.
        body.add("logs", array)

        System.out.print("UserTrackManager    ${body}")

        val accountService = MainApplication.getInstance().getService("account") as LoginController<*>?
        var uid = (accountService!!.account as Account).userInfo.uid

        // A new Retrofit instance is built for each upload, using the shared client's settings and
        // the tracking base URL.
        val retrofit = ApiClient.getInstance().createRetrofit().newBuilder().baseUrl(EnvironmentConfig.serverOr("https://usertrack-server.example")).build()
        val single = retrofit.create(EducationApi::class.java).reportMonitor(ua, "YOUR_APP_KEY", uid.toString(), "android", "2.0.1", "campus", body = body)
        // 请求成功或失败后都重新允许上传
        single?.run {
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so alowUpload is reset there.
            observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        alowUpload = true
                    }, Consumer {
                        alowUpload = true
                    })
        }
    }

    protected fun onTrackElementChange(isAutoUpload: Boolean) {
        // For example, with cacheSize 3, queue sizes 1 and 2 wait, and size 3 sends. An "auto"
        // push sends at any size.
        val needDoUpload = isAutoUpload || queue.size >= cacheSize

        // With nothing queued there is nothing to send, even when isAutoUpload is true.
        if (queue.size == 0) {
            return
        }

        // While a request is pending, the queue keeps growing. It drains on the first push after
        // alowUpload becomes true again.
        if (needDoUpload && alowUpload) {
            val dataList = mutableListOf<UserTrack>()
            queue.forEach {
                dataList.add(queue.poll())
            }
            queue.clear()
            doUpload(dataList)
        }
    }

    fun clear() {
        queue.clear()
    }
}
