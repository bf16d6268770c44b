/*
 * Holds a paged list of comments for one resource and exposes it through LiveData. A caller must
 * set resource before any load. refresh clears the list and loads page zero, loadNextPage moves
 * page forward and appends, and fetchComments reloads page zero and replaces the list, restoring
 * the old paging position if the request fails. Requests run on the io scheduler and results are
 * applied on the main thread. state gets Loading, HasData or Empty only for page-zero loads, and
 * Error only while no comments are held.
 */
package com.ximalaya.xmlyeducation.pages.usercomment.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.user.UserInfo
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.service.account.Account
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap

class UserCommentFragmentViewModel : ViewModel() {

    sealed class ListState {
        object Loading : ListState()
        object HasData : ListState()
        object Empty : ListState()
        object Error : ListState()
    }

    class Resource(
        val resourceId: Long,
        val resourceType: ResourceType
    )

    val resource = MutableLiveData<Resource>()
    val comments = MutableLiveData<List<UserComment>>()
    val state = MutableLiveData<ListState>()
    val userNameCache: MutableMap<Long, String> = LinkedHashMap()
    val loading = MutableLiveData<Boolean>()

    /**
     * Called only from the failure path of loadNextPage; successful loads never invoke it.
     */
    var onComplete: (() -> Unit)? = null

    /**
     * Zero-based page index that calculateOffset turns into a request offset.
     */
    var page = 0
    var pageSize = LOAD_PAGE_SIZE
        private set
    /**
     * Set once a response holds fewer items than pageSize; blocks loadNextPage and loadPage until
     * refresh or fetchComments clears it.
     */
    var endReached = false

    /**
     * Resolved on first access only, so a later login or logout is not reflected; null when the
     * account service or current account is missing.
     */
    val loginUserInfo: UserInfo? by lazy {
        val service = (MainApplication.getInstance()
            .getService(ServiceKeys.accountKey) as AccountDelegate?)
        service?.run {
            val account: Account? = this.currentAccount()
            return@run account?.userInfo
        }
    }

    fun hasMore() = !endReached

    private fun calculateOffset(): Int {
        // For example, page 2 gives offset 2 * 10 = 20.
        return page * LOAD_PAGE_SIZE
    }

    fun loadNextPage() {
        if (endReached) {
            return
        }
        // Incremented before the request so calculateOffset asks for the new page's offset.
        ++page
        // On failure the page counter is rolled back before notifying the listener.
        loadPage {
            --page
            onComplete?.invoke()
        }
    }

    fun refresh() {
        page = 0
        pageSize = LOAD_PAGE_SIZE
        endReached = false
        // The list is emptied at once, so observers see no items until the response arrives.
        comments.value = mutableListOf()
        loadPage(reset = true, callback = null)
    }

    private fun loadPage(
        reset: Boolean = false, callback: (() -> Unit)? = null
    ) {
        if (endReached) {
            return
        }
        if (page == 0) {
            state.value = ListState.Loading
        }
        // Throws when no resource was set, before any request is made.
        val resource = resource.value ?: throw IllegalArgumentException("Resource must not be null.")
        UserComment.getComments(
            resource.resourceType, resource.resourceId,
            calculateOffset(), pageSize
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { list: List<UserComment> ->
                    if (list.size < pageSize) {
                        // A short page such as 7 of 10 ends paging; a full page of exactly 10
                        // leaves it open, so the next request may come back empty.
                        endReached = true
                    }
                    this.comments.value = if (reset) {
                        list
                    } else {
                        (this.comments.value?.toMutableList() ?: mutableListOf<UserComment>()).apply {
                            addAll(list)
                        }
                    }
                    if (page == 0) {
                        state.value = if (list.isNotEmpty()) ListState.HasData else ListState.Empty
                    }
                },
                { error: Throwable ->
                    error.printStackTrace()
                    // Errors on later pages leave state unchanged while earlier comments are still
                    // shown.
                    if (this.comments.value == null || this.comments.value!!.isEmpty()) {
                        state.value = ListState.Error
                    }
                    callback?.invoke()
                }
            )
    }

    fun fetchComments(callback: ((success: Boolean) -> Unit)?) {
        // Saved so a failed request can put the paging position back.
        val lastPage = page
        val lastEndReached = endReached
        page = 0
        endReached = false
        val resource = resource.value
            ?: throw IllegalArgumentException("Resource must not be null.")
        UserComment.getComments(
            resource.resourceType, resource.resourceId,
            calculateOffset(), pageSize
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { list: List<UserComment> ->
                    if (list.size < pageSize) {
                        endReached = true
                    }
                    // Replaces every earlier page; page stays 0, so the next loadNextPage requests
                    // offset 10.
                    this.comments.value = list
                    callback?.invoke(true)
                },
                { error: Throwable ->
                    error.printStackTrace()
                    callback?.invoke(false)
                    page = lastPage
                    endReached = lastEndReached
                }
            )
    }

    companion object {
        private const val LOAD_PAGE_SIZE = 10
    }
}
