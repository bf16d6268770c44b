/*
 * A page of audiobook play records together with a total count.
 */
package com.ximalaya.xmlyeducation.bean.record;

import java.util.List;

public class BookRecordsDataBean {
    public List<BookRecordEntity> dataList;
    public int totalCount;
}
