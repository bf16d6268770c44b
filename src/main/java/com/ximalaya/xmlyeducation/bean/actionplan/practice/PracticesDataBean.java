package com.ximalaya.xmlyeducation.bean.actionplan.practice;

import java.util.List;

/**
 * totalCount	总数	integer
 * dataList	实践列表	array[PracticeBean]
 **/
public class PracticesDataBean {
    /**
     * totalCount is the overall total, which can exceed dataList.size().
     */
    public int totalCount;
    public List<PracticeBean> dataList;
}
