/*
 * Page of study-list rows with a lazily built, cached list of only their books.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.ArrayList;
import java.util.List;

public class StudyListDataBean {
    public List<StudyList> dataList;
    public int totalCount;
    private List<BookBean> mBookList;

    /**
     * Returns null for a null or empty dataList; otherwise builds the list once from each row's
     * item in order, e.g. 3 rows give 3 books, null items kept; a non-empty cache is returned on
     * later calls.
     */
    @Nullable
    public List<BookBean> getBookBeanList() {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        if (mBookList != null && mBookList.size() > 0) {
            return mBookList;
        }
        int size = dataList.size();
        List<BookBean> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(dataList.get(i).item);
        }
        mBookList = list;
        return mBookList;
    }
}
