/*
 * Holds the category being listed and the latest book response; clear drops the books but keeps
 * the category.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook;

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategory;


public class CategoryBookModel {
	public ListBooksBean books;
	public BookCategory category;

	public void clear() {
		books = null;
	}
}
