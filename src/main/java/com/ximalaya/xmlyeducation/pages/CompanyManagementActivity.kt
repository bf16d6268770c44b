/*
 * Shows a management-info screen: the back icon closes the activity, and tapping the URL text
 * copies that text to the clipboard as plain text and confirms it with a short toast.
 */
package com.ximalaya.xmlyeducation.pages

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.widget.TextView
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.utils.ToastUtils

class CompanyManagementActivity : AppCompatActivity() {

    /**
     * Looked up once, on first tap; the safe cast gives null if the service is not a
     * ClipboardManager, and then nothing is copied though the toast still appears.
     */
    private val clipBoardManagerLazy = lazy {
        getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? ClipboardManager
    }

    private val clipBoardManager by clipBoardManagerLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_management_info)
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.textViewUrl).setOnClickListener {
            this.clipBoardManager?.setPrimaryClip(ClipData.newPlainText("学校管理后台url", findViewById<TextView>(R.id.textViewUrl).text))
            ToastUtils.showToast(this, "链接已复制", Toast.LENGTH_SHORT)
        }
    }
}
