/*
 * Wraps a page of live list rows with counts, the next scheduled lesson, a user role and a sign
 * string. It adds two derived views: a filtered book list and a check for whether every row has
 * been loaded.
 */
package com.ximalaya.xmlyeducation.bean.live;

import android.support.annotation.NonNull;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播数据对象
 */
public class LiveListBean {

    /**
     * dataList holds LiveListCategory rows, which Gson builds from the element type; getBooks
     * keeps only BookBean elements, so element types are checked only at runtime.
     */
    public int totalCount;
    public List<LiveListCategory> dataList;
    private int finishedCount;
    private NextLesson nextLesson;
    private int userRole;

    private String sign;

    /**
     * Returns a fresh empty list on null or empty data, so callers never receive null. Otherwise
     * it walks dataList in order, so the result keeps the source order and may be shorter than
     * dataList or empty.
     */
    @NonNull
    public List<BookBean> getBooks() {
        if (dataList == null || dataList.size() == 0) {
            return new ArrayList<>();
        }

        int size = dataList.size();
        List<BookBean> books = new ArrayList<>(size);

        for(int i = 0;i < size;i ++) {
            Object object = dataList.get(i);
            if (object instanceof BookBean) {
                books.add((BookBean) object);
            }
        }

        return books;
    }

    /**
     * True when, by these counts, nothing is left to fetch: totalCount is zero or less, the list
     * is null or empty, or the list holds at least totalCount rows. For example, totalCount 10
     * with 4 rows gives false, while 10 with 10 rows, or 0 with 4 rows, gives true.
     */
    public boolean isAllTask() {
        return totalCount <= 0 || dataList == null || dataList.size() <= 0 || totalCount <= dataList.size();
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public NextLesson getNextLesson() {
        return nextLesson;
    }

    public void setNextLesson(NextLesson nextLesson) {
        this.nextLesson = nextLesson;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setDataList(List<LiveListCategory> dataList) {
        this.dataList = dataList;
    }

    public List<LiveListCategory> getDataList() {
        return this.dataList;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return this.sign;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserRole() {
        return userRole;
    }
}
