/*
 * Shows the signed-in account's phone number in masked form and offers two actions, changing the
 * number and changing the password, each opened as a URI view intent for a result. onCreate reads
 * the mobile number from the "account" service once and keeps it in number, which both the masked
 * label and the password flow reuse. The toolbar is built lazily, and its back icon goes through
 * the same onClick as the two rows.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

class AccountActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener {
    private lateinit var number: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_account)
        // If the service, current account, user info or mobile is missing, number falls back to a
        // fixed placeholder that is not 11 characters long, so it masks to null.
        val accountService = MainApplication.getInstance().getService("account") as AccountDelegate?
        number = accountService?.currentAccount()?.userInfo?.mobile ?: "wtf"
        findViewById<TextView>(R.id.tvNumberTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPasswordTitle).setOnClickListener(this)
        // A null mask sets empty text, so a missing or malformed number shows nothing here.
        findViewById<TextView>(R.id.tvNumber).setText(maskPhoneNumber(number))
    }

    // Hides the middle four digits of an 11-digit number; anything else yields null.
    private fun maskPhoneNumber(phoneNumber: String?): CharSequence? {
        return if (phoneNumber != null && phoneNumber.length == 11) {
            val firstThree = phoneNumber.substring(0, 3)
            // For "13812345678", substring(0, 3) is "138" and substring(7) is the last four digits
            // "5678", which gives "138****5678".
            val lastThree = phoneNumber.substring(7)
            "$firstThree****$lastThree"
        } else {
            null
        }
    }

    override fun getTitleBar(): ToolbarHelper {
        // The toolbar is built on the first call only, and later calls return the cached titleBar.
        if (titleBar == null) {
            titleBar = ToolbarHelper(
                findViewById<View>(R.id.include) as Toolbar,
                this,
                R.layout.layout_modify_number_toolbar
            )
            // The finish action is hidden, and the back icon is routed to onClick, where iv_back
            // finishes the activity.
            titleBar.customView.findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
            titleBar.customView.findViewById<View>(com.ximalaya.xmlyeducation.R.id.iv_back)
                .setOnClickListener(this)
            (titleBar.customView.findViewById<View>(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title) as TextView).text =
                "账号与安全"
        }
        return titleBar
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvNumberTitle -> startModifyNumber()
            R.id.tvPasswordTitle -> startModifyPassword()
            R.id.iv_back -> finish()
        }
    }

    private fun startModifyNumber() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("bily://modify_tele_number")
        )
        startActivityForResult(intent, 10005)
    }

    private fun startModifyPassword() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"))
        // This passes the number read in onCreate, which is the placeholder when no mobile was
        // found.
        intent.putExtra("TELE_NUMBER", number)
        startActivityForResult(intent, 10005)
    }

    companion object {
    }
}
