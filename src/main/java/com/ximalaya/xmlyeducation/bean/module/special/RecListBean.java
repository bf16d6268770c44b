/*
 * A response wrapper extending BaseBean whose data holds one recommendation section.
 */
package com.ximalaya.xmlyeducation.bean.module.special;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class RecListBean extends BaseBean{
    public RecBean data;
}
