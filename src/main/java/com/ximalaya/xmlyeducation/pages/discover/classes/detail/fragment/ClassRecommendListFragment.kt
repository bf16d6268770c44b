/*
 * Recommendation tab that shows courses and books from the shared presenter's lesson list in one
 * mixed list, and opens a book's audio detail on tap. Once the activity exists it registers itself
 * as the presenter's lessonView and loads lessons. The presenter then calls onLessonLoaded or
 * onLessonMoreLoaded, and both rebuild the whole list from getLessonList and choose a footer from
 * isAllLessonCompleted.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.book.BookBean
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailContract

class ClassRecommendListFragment: BaseClassDetailListFragment(),ClassDetailContract.LessonView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root = super.onCreateView(inflater, container, savedInstanceState)

        // Binders are keyed by item class, so the lesson list can hold both CourseBean and
        // BookBean entries.
        mAdapter.register(CourseBean::class.java, ClassCourseDetailAdapter(activity))
        val bookAdapter = ClassRecommendBookBinder(activity as Activity)
        bookAdapter.setClickListener(object : OnItemClickListener.EmptyItemClickListener() {
            override fun onItemClick(view: View, position: Int) {
                // The cast depends on this listener being attached to the BookBean binder.
                val bookBean = mAdapter.getItems()[position] as BookBean
                bookBean.run {
                    // Opens the screen through an implicit VIEW intent with a custom-scheme URI,
                    // passing the book's title and id as extras.
                    var intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))
                    intent.putExtra("from",1003)
                    intent.putExtra("audioType",AudioPlayContract.TYPE_BOOK)
                    intent.putExtra("title",title)
                    intent.putExtra("bookId",bookId)

                    startActivity(intent)
                }
            }

        })
        mAdapter.register(BookBean::class.java,bookAdapter)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getPresenter()?.run {
            // The view is registered before loadLessons so the presenter has somewhere to deliver
            // the result.
            lessonView = this@ClassRecommendListFragment
        }
        getPresenter()?.run {
            loadLessons()
        }
    }

    override fun onLessonLoaded() {
        var list: List<Any>? = getPresenter()?.run { getLessonList() }

        if(list!=null && list.isNotEmpty()){
            mAdapter.setItems(list!!)
            // The footer code depends only on completion: 1021 when isAllLessonCompleted returns
            // true, and 1010 otherwise, including when no presenter is found.
            if(getPresenter()?.isAllLessonCompleted() == true){
                mRecycleView.addLoadMoreItem(1021)
            }else{
                mRecycleView.addLoadMoreItem(1010)
            }
            mAdapter.notifyDataSetChanged()
        }else{
            // A null or empty list replaces the content with the empty-recommendation layout.
            showStatus(R.layout.fragment_none_class_recommend,null)
        }
    }

    override fun onLessonMoreLoaded() {
        // Loading more shows the presenter's entire current list again instead of appending to it.
        onLessonLoaded()
    }

    override fun onRefresh() {
        getPresenter()?.run {
            loadLessons()
        }
    }
}
