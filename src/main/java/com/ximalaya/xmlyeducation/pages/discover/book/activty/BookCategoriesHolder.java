/*
 * Holds the presenter's latest category result, or null after a failed load.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.activty;

import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;

public class BookCategoriesHolder {

  public BookCategoriesBean categories;

}
