/*
 * Response whose data holds one page of practices: the total count and the list.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.practice;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListPracticesBean extends BaseBean {
    public PracticesDataBean data;
}
