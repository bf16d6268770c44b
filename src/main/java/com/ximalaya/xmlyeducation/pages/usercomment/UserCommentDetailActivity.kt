/*
 * Hosts a UserCommentDetailFragment built from the bundle in the KEY_COMMENT extra. When the user
 * leaves with the back key, it sets the fragment's result intent as this activity's result.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.view.View
import com.ximalaya.xmlyeducation.R

class UserCommentDetailActivity : AppCompatActivity(), View.OnClickListener {

    private val commentFragment = UserCommentDetailFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_comment_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatImageView>(R.id.tv_cancel).setOnClickListener(this)
        // The fragment's arguments are the whole bundle from the launching intent; if that extra
        // is absent, the fragment gets no arguments.
        commentFragment.arguments = intent.getBundleExtra("KEY_COMMENT")
        supportFragmentManager.beginTransaction().replace(R.id.activity_content, commentFragment).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                // Calls the superclass back handling directly, skipping the override below, so
                // leaving through the cancel icon sets no result.
                super.onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // RESULT_OK is set only when the fragment builds an intent; otherwise the default result
        // stays.
        commentFragment.buildResultIntent()?.let { data ->
            setResult(Activity.RESULT_OK, data)
        }
        super.onBackPressed()
    }

    companion object

}
