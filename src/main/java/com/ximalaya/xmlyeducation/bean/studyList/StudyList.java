/*
 * One study-list row pairing a type code with its book.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

public class StudyList {
    public int type;
    public BookBean item;
}
