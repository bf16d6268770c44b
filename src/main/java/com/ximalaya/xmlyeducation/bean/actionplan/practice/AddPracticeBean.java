/*
 * Response that wraps the single practice the server returns after adding one.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.practice;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class AddPracticeBean extends BaseBean {
    /**
     * 返回新添加好的实践
     **/
    public PracticeBean data;
}
