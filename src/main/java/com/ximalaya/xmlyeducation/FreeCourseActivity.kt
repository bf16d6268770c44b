/*
 * Hosts the free course list under a toolbar set as the action bar, with a back image that
 * finishes the activity.
 */
package com.ximalaya.xmlyeducation

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import com.ximalaya.xmlyeducation.pages.FreeCourseListFragment

class FreeCourseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_courses)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val imageView = findViewById<AppCompatImageView>(R.id.imageViewBack)
        imageView.setOnClickListener {
            finish()
        }
        val courseFragment = FreeCourseListFragment()
        // The fragment is added only on first creation; after a restore the fragment manager
        // brings back the saved fragment, so no replace is done.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.activity_content, courseFragment).commit()
    }
}
