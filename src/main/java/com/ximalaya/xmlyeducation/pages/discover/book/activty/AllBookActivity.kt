/*
 * Screen that hosts a BookListFragment under a toolbar. onCreate sets the layout and installs the
 * toolbar as the action bar. It then makes the back icon finish the activity, sets a fixed title,
 * and places the list fragment in the content container.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.activty

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListFragment

class AllBookActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_free_courses)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(R.id.titleText).text ="听书馆"
        val allbookFragment = BookListFragment()
        // After recreation the restored list fragment is kept.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.activity_content,allbookFragment).commit()
    }


    companion object
}
