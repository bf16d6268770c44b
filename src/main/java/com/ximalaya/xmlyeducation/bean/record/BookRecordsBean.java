/*
 * A response wrapper extending BaseBean whose data holds a page of audiobook records.
 */
package com.ximalaya.xmlyeducation.bean.record;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class BookRecordsBean extends BaseBean {
    public BookRecordsDataBean data;
}
