/*
 * Mutable holder that BookListPresenterImpl fills with the last loaded list detail and its items.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import com.ximalaya.xmlyeducation.bean.studyList.StudyListBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListDetailBean;

/**
 * Book list state
 */

public class BookListState {
   public StudyListDetailBean detail;
   public StudyListBean list;
}
