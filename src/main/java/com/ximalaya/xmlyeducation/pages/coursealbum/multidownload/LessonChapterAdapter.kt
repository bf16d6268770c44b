/*
 * Drives a multi-select download list in which lessons and chapter headers share one flat list:
 * chapters are drawn as plain headers and lessons as selectable rows. Only lessons not already
 * downloaded can be selected. The selection lives in selectedItems, which row toggles, selectAll
 * and clearSelection edit before passing that same set to selectionChangedListener. Call
 * setDownloadedItems before setItems, because setItems filters out downloaded lessons using
 * whatever records are stored at that moment. The plain select and clear methods do not refresh
 * rows, while the AndNotify variants rebind every row so checkboxes match the set.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean
import com.ximalaya.xmlyeducation.pages.coursealbum.adapter.ChapterAdapter
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord

/**
 * 用一个RecyclerView显示课和章节
 */
class LessonChapterAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * View types returned by getItemViewType; any type other than itemTypeChapter gets a
         * lesson row holder.
         */
        const val itemTypeLesson = 1
        const val itemTypeChapter = 2

    }

    /**
     * 项目的选择变化监听回调
     */
    var selectionChangedListener: ((Set<Any?>) -> Unit)? = null

    /**
     * 点击项目后是否全选的回调
     */
    var checkedChangedListener: ((Boolean) -> Unit)? = null

    /**
     * 选择列表，用LinkedHashSet保证顺序
     */
    val selectedItems: MutableSet<Any?> = LinkedHashSet()

    /**
     * Flat mixed list of LessonBean and ChapterBean that adapter positions index into directly;
     * null counts as an empty list.
     */
    private var items: List<Any?>? = null

    /**
     * 允许下载（未下载）的课列表
     */
    private var lessons: List<LessonBean>? = null

    /**
     * 本地已下载的记录
     */
    private var downloadedItems: List<DownloadRecord>? = null

    /**
     * 设置列表数据，items夹杂着课和章节，设置后清空选择
     *
     * @param newItems 包括课和章节的列表
     */
    fun setItems(newItems: List<Any?>?) {
        items = newItems
        // items中过滤出的课列表
        val lessonItems: List<LessonBean>? = items?.filterIsInstance<LessonBean>()

        // 过滤掉已下载的课
        lessons = lessonItems?.filter { !isAlreadyDownloaded(it.lessonId) }

        // Old selections may refer to lessons that are no longer present, so they are dropped, and
        // selectionChangedListener is not called here.
        selectedItems.clear()
    }

    /**
     * 设置已经下载的
     *
     * @param downloadedItems 已经下载的课
     */
    fun setDownloadedItems(downloadedItems: List<DownloadRecord>?) {
        // Only stored: it affects the lessons filter on the next setItems and the downloaded
        // marker on the next bind.
        this.downloadedItems = downloadedItems
    }

    /**
     * 是否全选
     */
    fun isAllSelected(): Boolean {
        // Checks that every selectable lesson is in the set. An empty lessons list gives true and
        // a null one gives false. Example: with lessons [A, B] and only A selected, the check
        // fails on B and returns false.
        lessons?.let { lessonArray ->
            lessonArray.forEach {
                if (!selectedItems.contains(it)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * 当前课是否已下载
     */
    private fun isAlreadyDownloaded(lessonId: Long) =
        downloadedItems?.map { it.realContentId }?.contains(lessonId) == true

    /**
     * 选择所有
     */
    fun selectAll() {
        selectedItems.clear()
        // Adds only the filtered lessons, so chapters and downloaded lessons are never selected
        // this way; a null lessons list leaves the set empty.
        selectedItems.addAll(lessons ?: emptySet())
        selectionChangedListener?.invoke(selectedItems)
    }

    /**
     * Use this when rows are on screen: the rebind sets each row's checked state from
     * selectedItems.
     */
    fun selectAllAndNotify() {
        selectAll()
        notifyDataSetChanged()
    }

    /**
     * 清空选择
     */
    fun clearSelection() {
        selectedItems.clear()
        selectionChangedListener?.invoke(selectedItems)
    }

    fun clearSelectionAndNotify() {
        clearSelection()
        notifyDataSetChanged()
    }

    /**
     * 点击RecyclerView也等于点击了Checkable
     */
    private val itemClickListener = View.OnClickListener {
        // Toggles the clicked view if it is Checkable, then tells checkedChangedListener whether
        // every selectable lesson is now selected.
        it ?: return@OnClickListener
        (it as? Checkable)?.toggle()
        checkedChangedListener?.invoke(isAllSelected())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType != itemTypeChapter) {
            ItemViewHolder(context)
        } else {
            // Chapter header row inflated from item_chapter.
            ChapterAdapter.ChapterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false)
            )
        }

    /**
     * 根据List<Any?>中的数据类型决定ViewType
     */
    override fun getItemViewType(position: Int): Int {
        // Entries that are neither a lesson nor a chapter get -1, which then receives a lesson
        // holder and binds nothing.
        val itemValue: Any? = items?.get(position)
        return when (itemValue) {
            is LessonBean -> {
                itemTypeLesson
            }
            is ChapterBean -> {
                itemTypeChapter
            }
            else -> {
                -1
            }
        }
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 这里需要根据position到List<Any?>中取数据
        val itemValue: Any? = items?.get(position)
        if (holder is ItemViewHolder) {
            itemValue ?: return
            if (itemValue is LessonBean) {
                // 控制单个Item的选择操作
                holder.getItemView()?.run {
                    this.title = itemValue.title
                    this.duration = itemValue.duration.toLong()
                    // Audio lessons show downloadSize. Video-only lessons show the first
                    // definition's size converted to Int, or 0 if there is none. Lessons with
                    // neither show 0.
                    this.fileSize = if (itemValue.hasAudio) {
                        itemValue.downloadSize
                    } else {
                        if (itemValue.hasVideo) {
                            itemValue.definitions?.firstOrNull()?.size?.toInt() ?: 0
                        } else {
                            0
                        }
                    }
                    // Keeps selectedItems in step with this row's checked state and reports the
                    // whole set after each change.
                    this.onCheckedChangeListener = { _, isChecked ->
                        if (isChecked) {
                            selectedItems.add(itemValue)
                        } else {
                            selectedItems.remove(itemValue)
                        }
                        selectionChangedListener?.invoke(selectedItems)
                    }
                    this.setOnClickListener(itemClickListener)
                    // Recycled rows keep the state of their previous lesson, so the checked state
                    // is restored from selectedItems on every bind.
                    this.isChecked = selectedItems.contains(itemValue)
                    // Matches lessonId against each record's realContentId; with no records
                    // stored, the row is never marked as downloaded.
                    this.setAlreadyDownloaded(isAlreadyDownloaded(itemValue.lessonId))
                }
            }
        } else {
            if (holder is ChapterAdapter.ChapterViewHolder) {
                itemValue ?: return
                if (itemValue is ChapterBean) {
                    holder.nameText.text = itemValue.name
                }
            }
        }
    }

}
