package com.ximalaya.xmlyeducation.bean.classes.task

/**
 * One row of the class task list. type defaults to 0, global class data, and 1 means task data.
 * examTimeLimit is in minutes, examOpenRemainingTime in seconds.
 */
class ClassTaskBean(
    var examId: Long?, //	考试ID
    var examName: String?, //	考试名称
    var examScore: Int?, //	考试满分
    var examPassScore: Int?, //	考试及格线
    var examTimeLimit: Int?, //	考试时长；单位：分钟
    var examOpenTime: Long?, //	考试开放时间；未开始时不进行考试考问
    var examCloseTime: Long?, //	考试关闭时间；考试结束后不允许答题
    var examStatus: Int?, //	考试状态 ：0未开始，1进行中，2已交卷（3旧状态兼容，4已结束），8未开放时间，，16交卷中，32评分中
    var examOpenRemainingTime: Int?, //	考试开始的剩余时间(秒）
    var questionCount: Int?, //	问题数量
    var maxResitTimes: Int?, //	最大重考次数
    var questionTypeDesc: String?, //	试题类型描述
    var trainId: Long?, //	所属培训项目ID
    var title: String?, //	任务标题
    var intro: String?, //	任务简介
    var courseCount: Int?, //	任务中包含课程数量
    var bookCount: Int?, //	任务中包含书籍数量
    var examCount: Int?, //	任务中包含考试数量
    var beginTime: Long?, //	任务开始时间
    var endTime: Long?, //	任务结束时间
    var type: Int = 0,   // 0-全局班级数据, 1-任务数据
    var tip: String?  // 班级描述
)
