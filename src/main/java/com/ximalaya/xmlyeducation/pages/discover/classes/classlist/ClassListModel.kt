/*
 * Stores the latest class list response and exposes it as a flat list; the presenter replaces
 * classList on a first-page load and appends into its dataList on later pages.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.classlist

import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassListBeanV2

import java.util.ArrayList

class ClassListModel{


    var classList: ClassListBeanV2? = null
    /**
     * Holds the loaded item count, 0 when no response is stored, and serves as the offset for the
     * next page.
     */
    val dataSize get() = classList?.dataList?.size?:0

    private val classes: MutableList<ClassBeanV2> = ArrayList()


    fun hasMoreData(): Boolean{
        val classList = classList!!
        val totalCount = classList.totalCount
        if(totalCount == null || totalCount <= 0){
            return true
        }
        val dataList = classList.dataList
        if (dataList == null || dataList.isEmpty()) {
            return true
        }
        val haveCount = dataList.size
        return totalCount <= haveCount
    }


    fun fillClasses(): List<ClassBeanV2>{
        val dataList = classList?.dataList
        if(dataList != null){
            if(dataList.size > 0){
                // Each call clears and refills one shared list, so any list returned earlier
                // changes too.
                classes.clear()
                classes.addAll(dataList)
                return classes
            }
        }
        return arrayListOf()
    }
}
