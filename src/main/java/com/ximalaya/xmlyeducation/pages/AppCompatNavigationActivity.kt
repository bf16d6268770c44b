/*
 * Overrides each of the three setContentView overloads only to pass the arguments unchanged to
 * AppCompatActivity, so layout setup behaves exactly as in the base class.
 */
package com.ximalaya.xmlyeducation.pages

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup

class AppCompatNavigationActivity : AppCompatActivity() {
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
    }
}
