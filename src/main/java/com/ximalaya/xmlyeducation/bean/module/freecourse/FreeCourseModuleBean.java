/*
 * Adds a free course payload to the fields inherited from BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.module.freecourse;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class FreeCourseModuleBean extends BaseBean {

    public FreeCourseDataBean data;

}
