/*
 * Holds the last class list response that ClassesPresenterImpl stored.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.activity;

import com.ximalaya.xmlyeducation.bean.classes.ListClassBean;

/**
 * Class list model
 */

public class ClassListState {
   public ListClassBean classList;
}
