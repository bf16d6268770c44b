/*
 * Response whose data is the list of category tabs.
 */
package com.ximalaya.xmlyeducation.bean.studyclassestab;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.ArrayList;

public class ClassesTabBean extends BaseBean {
    public ArrayList<ClassesTabItem> data;
}
