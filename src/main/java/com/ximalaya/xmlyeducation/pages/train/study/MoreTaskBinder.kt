/*
 * Binds the more-tasks entry in a multi-type list. Each MoreTaskItem gets an inflated
 * layout_more_task view, and a tap on that view is passed to the listener set on the binder.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import me.drakeet.multitype.ItemViewBinder

class MoreTaskBinder(private var context: Context?) : ItemViewBinder<MoreTaskItem, MoreTaskBinder.MoreTaskViewHolder>() {

    /**
     * Null means taps on the entry do nothing.
     */
    private var clickListener: ((MoreTaskItem) -> Unit)? = null

    override fun onBindViewHolder(holder: MoreTaskViewHolder, item: MoreTaskItem) {
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MoreTaskViewHolder {
        return createViewHolder(inflater, parent)
    }

    fun getClickListener(): ((MoreTaskItem) -> Unit)? = clickListener

    fun setClickListener(listener: ((MoreTaskItem) -> Unit)?) {
        clickListener = listener
    }

    protected fun bindItem(holder: MoreTaskViewHolder, item: MoreTaskItem) {
        // The listener is read at tap time, not at bind time, so a listener set after binding
        // still fires.
        holder.getRootView().setOnClickListener {
            getClickListener()?.invoke(item)
        }
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): MoreTaskViewHolder {
        // attachToRoot is false because RecyclerView attaches the holder's view itself.
        return MoreTaskViewHolder(inflater.inflate(R.layout.layout_more_task, parent, false))
    }

    class MoreTaskViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private val rootView: View = itemview

        fun getRootView(): View {
            return rootView
        }
    }
}
