/*
 * Pairs a reported total count with a list of live course rows. No code keeps the two in step.
 */
package com.ximalaya.xmlyeducation.bean.live;

import java.util.ArrayList;
import java.util.List;

public class LiveDataBean {
    private int totalCount;

    /**
     * Starts as an empty list, so getDataList returns non-null unless setDataList(null) is called.
     */
    private List<LiveDataList> dataList = new ArrayList<>();

    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }
    public int getTotalCount(){
        return this.totalCount;
    }
    public void setDataList(List<LiveDataList> dataList){
        this.dataList = dataList;
    }
    public List<LiveDataList> getDataList(){
        return this.dataList;
    }

}
