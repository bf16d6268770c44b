/*
 * Polls the server for the latest notices while the app is in the foreground and a user is logged
 * in, and re-broadcasts the first notice inside the app as a Parcelable Message. start creates a
 * single-thread scheduled executor that runs one shared Runnable after 5 seconds and then every
 * intervalSeconds; stop shuts that executor down. Each run requests on the io scheduler, parses on
 * the main thread and sends an Intent through LocalBroadcastManager, while failures are only
 * logged. start shuts down an executor that is still running before it creates a new one.
 */
package com.ximalaya.xmlyeducation.service

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.AppForegroundTracker
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TaskMessageManager {
    /**
     * Filled by Gson from JSON field names, so every field is nullable; the Parcel constructor
     * must read fields in the same order writeToParcel writes them.
     */
    class Message(
        val noticeId: Long?,
        val title: String?,
        val status: Int?,
        val content: String?,
        val link: String?,
        val openLinkType: Int?
    ) : Parcelable {

        /**
         * Values written as -1 for null come back as -1, not null, so receivers cannot tell a
         * missing value from -1.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )

        override fun describeContents(): Int {
            return 0
        }

        // Missing numeric values are written as -1.
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            // A null parcel writes nothing.
            if (parcel != null) {
                parcel.writeLong(noticeId ?: -1L)
                parcel.writeString(title)
                parcel.writeInt(status ?: -1)
                parcel.writeString(content)
                parcel.writeString(link)
                parcel.writeInt(openLinkType ?: -1)
            }
        }

        /**
         * Named CREATOR so Android can rebuild a Message from the Intent extra.
         */
        companion object CREATOR : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                return Message(parcel)
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }
    }

    private object RequestTaskProvider {
        /**
         * Returns the same singleton object on every call.
         */
        fun createRequestTask(): Runnable = MessageRequestTask

        private object MessageRequestTask : Runnable {
            override fun run() {
                // Skips the request entirely while the app is in the background; the schedule
                // keeps running.
                if (!AppForegroundTracker.isForeground()) {
                    return
                }
                val accountService = TaskMessageManager.accountService
                // Comparing with true treats a missing account service the same as being logged
                // out.
                if (accountService?.isLogin() != true) {
                    return
                }
                ApiClient.getInstance().serverApi.getLatestNotices(0, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MessageBroadcaster, ErrorLogger)
            }

            private object MessageBroadcaster : Consumer<JsonObject> {
                override fun accept(jsonObject: JsonObject) {
                    // Only the first message of the "data" array is broadcast.
                    val first = try {
                        // A missing "data" key, a value that is not an array, an empty array
                        // (first() throws) or a non-object element all end up as null, so nothing
                        // is broadcast.
                        jsonObject["data"].asJsonArray.first()?.asJsonObject
                    } catch (e: Exception) {
                        null
                    }
                    if (first != null) {
                        val message = JsonParsing.getGsonInstance()
                            .fromJson(first, Message::class.java)
                        if (message != null) {
                            val broadcaster = LocalBroadcastManager.getInstance(
                                MainApplication.getInstance()
                            )
                            val intent = Intent()
                            // Receivers must register for this exact action and read the message
                            // under the "extra.message" key.
                            intent.action = "action.recivemessage"
                            intent.putExtra("extra.message", message)
                            broadcaster.sendBroadcast(intent)
                        }
                    }
                }
            }

            private object ErrorLogger : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    // Errors are logged and dropped; the next scheduled run tries again.
                    Log.e(TaskMessageManager::class.java.simpleName, Log.getStackTraceString(t))
                }
            }
        }
    }

    /**
     * Created once, so every start schedules the same Runnable.
     */
    private val requestMessageTask: Runnable by lazy {
        RequestTaskProvider.createRequestTask()
    }

    private var executor: ScheduledThreadPoolExecutor? = null

    /**
     * Looked up from the application on each access rather than cached.
     */
    val accountService: AccountDelegate?
        get() {
            return MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
        }

    fun start() {
        val existsExecutor = executor
        if (existsExecutor != null && !existsExecutor.isShutdown) {
            stop()
        }
        executor = ScheduledThreadPoolExecutor(1)
        executor?.run {
            // Delayed runs still queued when shutdown is called are dropped; a run already in
            // progress finishes.
            setExecuteExistingDelayedTasksAfterShutdownPolicy(false)
            // With the default 60 seconds, runs start at 5 s, 65 s, 125 s and so on; fixed-rate
            // runs never overlap, and each run only subscribes, so it returns quickly.
            scheduleAtFixedRate(
                requestMessageTask,
                5L,
                intervalSeconds,
                TimeUnit.SECONDS
            )
        }
    }

    fun stop() {
        val existsExecutor = executor
        // With a null executor the safe call does nothing; the field is not cleared, so start
        // relies on isShutdown.
        if (existsExecutor == null || !existsExecutor.isShutdown) {
            executor?.shutdown()
        }
    }

    /**
     * Read only when start schedules, so a change takes effect at the next start.
     */
    @Volatile
    private var intervalSeconds: Long = 60
}
