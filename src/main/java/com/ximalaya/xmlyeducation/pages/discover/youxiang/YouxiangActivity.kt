/*
 * Screen for the enjoyed-course list: it sets up the toolbar and back button, then puts a
 * YouxiangCourseListFragment into activity_content on first creation.
 */
package com.ximalaya.xmlyeducation.pages.discover.youxiang

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import com.ximalaya.xmlyeducation.R

class YouxiangActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youxiang_course)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The back image closes this activity.
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }
        // After recreation the restored list fragment is kept.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.activity_content, YouxiangCourseListFragment()).commit()
    }
}
