/*
 * Wraps an optional ExamListBean as the data payload on top of BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.exam

import com.ximalaya.xmlyeducation.bean.BaseBean

class ExamDataBean (
    var data: ExamListBean?
):BaseBean() {

}
