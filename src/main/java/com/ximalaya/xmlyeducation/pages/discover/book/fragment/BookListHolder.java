/*
 * Holds the latest category and first-page book responses that the presenter checks when choosing
 * its state.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment;

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;

public class BookListHolder {
    public BookCategoriesBean categories;
    public ListBooksBean books;
}
