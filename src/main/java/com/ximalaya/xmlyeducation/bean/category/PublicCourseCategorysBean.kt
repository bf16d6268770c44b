/*
 * Converts a list of public course categories into BaseCategoriesBean; null data gives an empty
 * list, and a null tagId becomes -1.
 */
package com.ximalaya.xmlyeducation.bean.category

import com.ximalaya.xmlyeducation.bean.BaseBean

class PublicCourseCategorysBean(
    var data: List<PublicCourseCategory>?
) : BaseBean() {
    fun getBaseCategory(): BaseCategoriesBean? {
        val bean = BaseCategoriesBean()
        bean.data = ArrayList()
        data?.forEach {
            bean.data?.add(BaseCategory(it.tagId ?: -1, it.name))
        }
        return bean
    }
}
