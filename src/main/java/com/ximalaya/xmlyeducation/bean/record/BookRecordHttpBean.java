/*
 * A response wrapper extending BaseBean with a plain list of audiobook play records.
 */
package com.ximalaya.xmlyeducation.bean.record;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.List;

/**
 * <p>听书
 */
public class BookRecordHttpBean extends BaseBean {
    public List<BookRecordEntity> data;
}
