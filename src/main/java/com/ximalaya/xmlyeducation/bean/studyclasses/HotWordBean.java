/*
 * Hot-word response whose data carries the parcelable word list.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class HotWordBean extends BaseBean {
    public HotWord data;
}
