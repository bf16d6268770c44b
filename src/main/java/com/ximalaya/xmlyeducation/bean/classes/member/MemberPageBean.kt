/*
 * Holds a member's monthly class rank, study time and learning totals, plus the user info that
 * department names are read from.
 */
package com.ximalaya.xmlyeducation.bean.classes.member

import com.ximalaya.xmlyeducation.bean.user.UserInfo

class MemberPageBean(
    var uid: Long?,//学员的id
    var enterpriseId: Long?,//学员的组织id
    var monthRank: Int?,//当月班级积分排名
    var monthRankTip: String?,//同月班级积分排名
    var monthStudyTime: Int?,//本月班级学习时长，单位秒
    var learntBookCount: Int?,//累计学习本数
    var learntCourseCount: Int?,//累计学习堂数
    var userVo: UserInfo?
) {
    // 第一个部门的全称，没有时为空串
    var firstDebtInfo: String = ""
        get() {
            // Reads live from userVo each time, so the stored initial value is never returned.
            if (userVo?.depts.isNullOrEmpty()) return ""
            return userVo?.depts?.get(0)?.fullName ?: ""
        }

    /**
     * Returns every department's fullName in depts order, or a new empty list when there is no
     * user or no department.
     */
    fun getAllDebtInfo(): List<String> {
        if (userVo?.depts.isNullOrEmpty()) return ArrayList<String>()

        val debts = ArrayList<String>()
        for (dept in userVo!!.depts) {
            // The !! throws NullPointerException if a department has no fullName.
            debts.add(dept.fullName!!)
        }
        return debts
    }
}
