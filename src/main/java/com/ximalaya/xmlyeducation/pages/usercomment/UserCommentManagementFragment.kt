/*
 * Hosts a comment screen that puts one of four child fragments (loading, network error, no
 * comments, comment list) into a container, chosen by the view model's list state. The resource id
 * and type travel from newInstance through the fragment arguments and are written into the view
 * model in onCreate. The resource observer then calls refresh, and the comments observer moves the
 * state between Empty and HasData as the list fills or empties. Observers are attached in
 * onViewCreated and removed in onDestroyView.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import com.ximalaya.xmlyeducation.pages.LoadingFragment
import com.ximalaya.xmlyeducation.pages.NetWorkErrorFragment
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel.ListState

class UserCommentManagementFragment : Fragment(),
    NetWorkErrorFragment.ErrorActionListener {

    lateinit var frameLayoutContent: FrameLayout

    /**
     * Each child fragment is created on first use and reused for later state changes.
     */
    private val loadingFragmentLazy: Lazy<LoadingFragment> =
        lazy { LoadingFragment.newInstance(true) }

    private val noCommentFragmentLazy: Lazy<NoCommentFragment> =
        lazy { NoCommentFragment.newInstance(true) }

    private val userCommentFragmentLazy: Lazy<UserCommentFragment> =
        lazy { UserCommentFragment() }

    private val netWorkErrorFragmentLazy: Lazy<NetWorkErrorFragment> =
        lazy { NetWorkErrorFragment.newInstance(true, true) }

    /**
     * Assigning the same value still notifies the resource observers, so a retry triggers refresh
     * again, or Error when the value is null.
     */
    override fun onErrorAction(fragment: NetWorkErrorFragment) {
        viewModel?.resource?.value = viewModel?.resource?.value
    }

    /**
     * Each access looks the view model up again and gets the instance scoped to this fragment. If
     * the lookup throws, the error is printed and null is returned, which is why every caller uses
     * safe calls.
     */
    val viewModel: UserCommentFragmentViewModel?
        get() = try {
            ViewModelProviders.of(this)[UserCommentFragmentViewModel::class.java]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }


    companion object Factory {
        private const val ARG_KEY_LONG_RESOURCE_ID =
            "com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_ID"
        private const val ARG_KEY_LONG_RESOURCE_TYPE =
            "com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_TYPE"

        fun newInstance(resourceId: Long, resourceType: ResourceType): UserCommentManagementFragment {
            val bundle = Bundle()
            bundle.putLong(ARG_KEY_LONG_RESOURCE_ID, resourceId)
            // The type is stored as its int value and is read back with getInt in onCreate.
            bundle.putInt(ARG_KEY_LONG_RESOURCE_TYPE, resourceType.value)

            return UserCommentManagementFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val resourceType = ResourceType.getResourceTypeBy(
                it.getInt(ARG_KEY_LONG_RESOURCE_TYPE, -1)
            )
            val resourceId = it.getLong(ARG_KEY_LONG_RESOURCE_ID, -1L)
            // The -1 defaults mark a missing key, and a null type means the int matched no
            // ResourceType. Either case throws.
            if (resourceId == -1L || resourceType == null) {
                throw IllegalArgumentException("传入参数错误！！id: $resourceId, resType: $resourceType")
            }
            // Set before the view exists, this value reaches the resource observer once it is
            // registered and active, and that observer then starts the first refresh.
            viewModel?.resource?.value = UserCommentFragmentViewModel.Resource(resourceId, resourceType)
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        frameLayoutContent = FrameLayout(context)
        // The fixed id lets replaceContent target this container from child transactions.
        frameLayoutContent.id = R.id.fl_container


        return frameLayoutContent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment itself is the lifecycle owner here, not the view's lifecycle, so
        // onDestroyView removes these observers explicitly. A null or unlisted state falls to the
        // error screen.
        viewModel?.state?.observe(this) {
            when (it) {
                ListState.Loading -> replaceContent(loadingFragment)
                ListState.Error -> replaceContent(netWorkErrorFragment)
                ListState.Empty -> replaceContent(noCommentFragment)
                ListState.HasData -> replaceContent(userCommentFragment)
                else -> replaceContent(netWorkErrorFragment)
            }
        }

        viewModel?.resource?.observe(this) {
            if (it == null) {
                viewModel?.state?.value = ListState.Error
            } else {
                viewModel?.refresh()
            }
        }



        // Only the Empty and HasData states are switched here, so Loading and Error are left
        // alone. For example, Empty with one comment arriving becomes HasData, and HasData with
        // the list emptied becomes Empty.
        viewModel?.comments?.observe(this) {
            if (!it.isNullOrEmpty()) {
                if (viewModel?.state?.value == ListState.Empty) {
                    viewModel?.state?.value = ListState.HasData
                }
            } else if (viewModel?.state?.value == ListState.HasData) {
                viewModel?.state?.value = ListState.Empty
            }
        }
    }

    private fun replaceContent(fragment: Fragment) {
        // The replace swaps whatever child currently sits in the container. The commit is
        // scheduled rather than run at once.
        childFragmentManager.beginTransaction()
            .replace(frameLayoutContent.id, fragment)
            .commit()
    }

    fun setRefreshing(refreshing: Boolean) {
        // Writes the refresh flag into the shared view model's loading value.
        viewModel?.loading?.value = refreshing
    }


    override fun onDestroyView() {
        // Removes the three observers attached in onViewCreated.
        viewModel?.state?.removeObservers(this)
        viewModel?.resource?.removeObservers(this)
        viewModel?.comments?.removeObservers(this)
        super.onDestroyView()
    }


    /**
     * These accessors force creation of the lazily built child fragments.
     */
    private val loadingFragment: LoadingFragment
        get() = loadingFragmentLazy.value

    private val noCommentFragment: NoCommentFragment
        get() = noCommentFragmentLazy.value

    private val userCommentFragment: UserCommentFragment
        get() = userCommentFragmentLazy.value

    private val netWorkErrorFragment: NetWorkErrorFragment
        get() = netWorkErrorFragmentLazy.value




}
