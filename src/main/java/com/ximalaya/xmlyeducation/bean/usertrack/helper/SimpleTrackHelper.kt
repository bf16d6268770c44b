/*
 * Turns tracking calls into numbered UserTrack events and hands them to the shared
 * UserTrackManager. It keeps a running sequence number in SharedPreferences so numbering continues
 * across app restarts. As a TrackHelper subclass, it supplies the app name, version, enterprise id
 * and user id. Its companion also carries a "from page" string between screens through Intent
 * extras, Bundles and Fragment arguments.
 */
package com.ximalaya.xmlyeducation.bean.usertrack.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.usertrack.TrackParams
import com.ximalaya.xmlyeducation.bean.usertrack.UserTrack
import com.ximalaya.xmlyeducation.bean.usertrack.UserTrackManager
import com.ximalaya.xmlyeducation.service.TaskMessageManager
import com.ximalaya.xmlyeducation.service.account.AccountDelegate

class SimpleTrackHelper : TrackHelper() {
    var seqId: Long? = null
        get() {
            // Reads the stored value only on first access. It falls back to 0 when nothing is
            // stored and then serves the cached field.
            if (field == null) {
                field = MainApplication.getInstance()
                    .getSharedPreferences(
                        NAME_SHARED_PREFERENCES_DES,
                        Context.MODE_PRIVATE
                    )
                    .getLong(KEY_SEQ_ID, 0)
            }
            return field
        }
        set(value) {
            // apply() writes to disk in the background, while the in-memory field updates right
            // away. A null value is stored as 0.
            MainApplication.getInstance()
                .getSharedPreferences(
                    NAME_SHARED_PREFERENCES_DES,
                    Context.MODE_PRIVATE
                )
                .edit()
                .putLong(KEY_SEQ_ID, value ?: 0L)
                .apply()
            field = value
        }

    private val accountServiceProxy: AccountDelegate? = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?

    override val appName: String get() {
        return "co-event"
    }

    companion object {
        val instance: SimpleTrackHelper by lazy { SimpleTrackHelper() }

        const val EXTRA_STRING_FROM_PAGE = "extra_string_from_page"
        /**
         * The value goes into a new Bundle that is merged into the intent's extras, so other
         * extras are kept.
         */
        fun setFromPageToIntent(fromPage: String, intentToSet: Intent) {

            val bundle = Bundle()
            setFromPageToBundle(fromPage, bundle)

            intentToSet.putExtras(bundle)
        }

        /**
         * Returns null when the fragment has no arguments or the key is absent.
         */
        fun getFromPageFromFragment(fragment: Fragment): String? {
            val arguments = fragment.arguments
            if (arguments != null) {
                return getFromPageFromBundle(arguments)
            }
            return null
        }

        fun getFromPageFromActivity(activity: Activity): String? {
            val intent = activity.intent
            if (intent != null) {
                return getFromPageFromIntent(intent)
            }
            return null
        }

        fun getFromPageFromIntent(intent: Intent): String? {
            val bundle = intent.extras
            if (bundle != null) {
                return getFromPageFromBundle(bundle)
            }
            return null
        }

        fun setFromPageToBundle(fromPage: String, bundleToSet: Bundle) {

            bundleToSet.putString(EXTRA_STRING_FROM_PAGE, fromPage)
        }

        fun getFromPageFromBundle(bundle: Bundle): String? {
            return bundle.getString(EXTRA_STRING_FROM_PAGE)
        }
    }

    val NAME_SHARED_PREFERENCES_DES = "SimpleTrackHelper"
    val KEY_SEQ_ID = "KeySeqId"

    override fun innerRecord(trackParams: TrackParams) {

    }

    override fun xmlyEducation(trackParams: TrackParams) {
        // The event takes the current number and the stored counter moves one ahead. For example,
        // a stored 41 gives the track 41 and saves 42.
        val seq = seqId ?: 0L
        seqId = seq + 1
        val track = UserTrack(trackParams, seq)
        UserTrackManager.instance.push(track)
    }

    override val corpId: Long get() {

        // Read from TaskMessageManager's account service. The result is 0 when there is no account
        // or user info.
        val accountDelegate = TaskMessageManager.accountService
        accountDelegate?.currentAccount()?.userInfo?.let {
            return it.enterpriseId.toLong()
        }
        return 0
    }
    override val uid: Long get() {
        // Looked up on each read rather than taken from accountServiceProxy. The result is 0 when
        // no account is available.
        val accountDelegate =
            MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?

        accountDelegate?.currentAccount()?.userInfo?.let {
            return it.uid
        }
        return 0
    }

    override val appversion: String get() {
       return "2.0.1"

    }
}
