package com.ximalaya.xmlyeducation.bean.exam.key

//用户提交的答案的客观判断
open class Key(val questionId: Long, val isCorrect: Boolean, val analysis: String? = null)
