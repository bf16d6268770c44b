/*
 * Reuses the phone-number display screen as a way into password change. After the parent builds
 * the view, the change button is relabelled "修改密码" and the notice text is hidden, and pressing
 * change detaches the presenter's view instead of changing the number.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.shownumber.ShowTeleNumberFragment

class ShowTeleNumberModifyPasswordFragment : ShowTeleNumberFragment() {
    /**
     * Must be assigned before changeNumber runs, or reading it throws.
     */
    lateinit var presenter: LoginContract.LoginPresenter

    override fun changeNumber() {
        presenter.detachView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val origin = super.onCreateView(inflater, container, savedInstanceState)
        changeButton?.run {
            text = "修改密码"
        }
        origin?.run {
            findViewById<TextView>(R.id.tvNotice)?.visibility = View.INVISIBLE
        }
        return origin
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
