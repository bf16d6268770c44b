/*
 * Holds the latest profile and recent-records results. Each stays null until its request succeeds.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.member

import com.ximalaya.xmlyeducation.bean.classes.member.MemberPageBean
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean

class MemberPageState {
    var memberPage: MemberPageBean? = null
    var classLessons: ListLessonFeedDataBean? = null
}
