/*
 * A two-page pager with a document page and a comment page, built on the ViewPagerWithIndicator
 * delegate. setupAdapter installs the delegate and then pushes the resource to the comment
 * fragment. The comment fragment is kept in a field, so it is reused across adapters and can be
 * handed a new resource later instead of being recreated.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import com.ximalaya.xmlyeducation.pages.DocumentWebViewFragment
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel

/**
 * 文稿和评论页面的ViewPager
 */
class DocumentAndCommentFragmentViewPager : ViewPagerWithIndicator {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * 评论页面的Fragment，尽可能复用
     */
    var userCommentManagementFragment: UserCommentManagementFragment? = null

    /**
     * 设置Adapter
     */
    fun setupAdapter(fragmentManager: FragmentManager, resourceType: ResourceType, resourceId: Long) {
        // Each call replaces the delegate, and the new delegate captures this call's fragment
        // manager, type and id.
        delegate = object : ViewPagerWithIndicator.Delegate {

            override fun getCount(): Int = 2

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> DocumentWebViewFragment()
                    // A reused fragment keeps the resource it was first created with, which is why
                    // setupAdapter pushes the new one afterwards.
                    1 -> getOrCreateFragment(resourceType, resourceId).also {
                        userCommentManagementFragment = it
                    }
                    else -> throw IllegalArgumentException("不支持的index")
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> "文稿"
                    1 -> "评论"
                    else -> throw IllegalArgumentException("Wrong title")
                }
            }

            override fun getFragmentManager(): FragmentManager = fragmentManager
        }

        // On the first call no fragment exists yet, so this does nothing, and the fragment gets
        // its resource from newInstance instead.
        pushResource(UserCommentFragmentViewModel.Resource(resourceId, resourceType))
    }

    /**
     * 推送一个最新的资源ID到评论页面
     */
    fun pushResource(resource: UserCommentFragmentViewModel.Resource) {
        // Skipped without error when the fragment, its view model or the resource holder is null.
        userCommentManagementFragment?.viewModel?.resource?.value = resource
    }

    /**
     * 获取当前的评论页面，没有时创建一个
     */
    private fun getOrCreateFragment(resourceType: ResourceType, resourceId: Long): UserCommentManagementFragment {
        return userCommentManagementFragment ?: UserCommentManagementFragment.newInstance(resourceId, resourceType)
    }
}
