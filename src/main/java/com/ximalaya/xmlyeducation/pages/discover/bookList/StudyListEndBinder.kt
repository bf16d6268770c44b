/*
 * Renders a fixed end-of-list row for BookListPlaceholder items in a multitype RecyclerView list:
 * each holder inflates item_study_list_end and binding changes nothing, so every placeholder row
 * looks the same.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ximalaya.xmlyeducation.R

import me.drakeet.multitype.ItemViewBinder

class StudyListEndBinder(private var context: Context?) : ItemViewBinder<BookListPlaceholder, StudyListEndBinder.EndViewHolder>() {

    class EndViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview){
        private var rootView: View = itemview
    }



    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EndViewHolder {
        // Passing false for attachToRoot lets the RecyclerView add the view itself.
        val view = inflater.inflate(R.layout.item_study_list_end, parent, false)
        return EndViewHolder(view)
    }

    override fun onBindViewHolder(holder: EndViewHolder, item: BookListPlaceholder) {

    }

}
