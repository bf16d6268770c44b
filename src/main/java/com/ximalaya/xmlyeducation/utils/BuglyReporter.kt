/*
 * Sets up Bugly crash reporting and keeps the signed-in user's uid and enterprise id attached to
 * crash reports. initCrashReporting configures an upload strategy and initializes the SDK in every
 * process. In the main process it also writes the current account's info and registers a listener,
 * so each later account change rewrites or removes that user data.
 */
package com.ximalaya.xmlyeducation.utils

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.config.EnvironmentConfig
import com.ximalaya.xmlyeducation.service.account.Account
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.json.JsonParsing

object BuglyReporter {
    fun initCrashReporting(appContext: Context) {
        val strategy = CrashReport.UserStrategy(appContext).apply {
            setAppPackageName(appContext.packageName)
            // Only the main process uploads reports, although the SDK is still initialized in
            // other processes.
            setUploadProcess(ProcessUtils.isMainProcess(appContext))
            setAppChannel(EnvironmentConfig.instance.channelCode)
        }
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, strategy)
        // The account service is looked up only here, so user data and the listener exist only in
        // the main process.
        if (ProcessUtils.isMainProcess(appContext)) {
            val serviceProvider = MainApplication.instance()
            val account = serviceProvider.getService(ServiceKeys.accountKey) as AccountDelegate?
            putUserInfo(appContext, account?.currentAccount())
            account?.addAccountListener(AccountChangeListener)
        }
    }

    private object AccountChangeListener : AccountListener<Account> {
        override fun onAccountChanged(previous: Account?, current: Account?) {
            putUserInfo(MainApplication.instance(), current)
        }
    }

    /**
     * A null account, such as after sign-out, removes the userInfo key so stale ids are not
     * reported.
     */
    private fun putUserInfo(context: Context, account: Account?) {
        if (account != null) {
            val userInfoJson = toUserInfoJson(account)
            CrashReport.putUserData(context, "userInfo", userInfoJson)
        } else {
            CrashReport.removeUserData(context, "userInfo")
        }
    }

    /**
     * Serializes a two-entry map into JSON shaped like {"uid":...,"enterpriseId":...}.
     */
    private fun toUserInfoJson(account: Account): String {
        return JsonParsing.getGsonInstance().toJson(
            mapOf(
                Pair("uid", account.userInfo.uid),
                Pair("enterpriseId", account.userInfo.enterpriseId)
            ),
            TypeToken.get(Map::class.java).type
        )
    }
}
