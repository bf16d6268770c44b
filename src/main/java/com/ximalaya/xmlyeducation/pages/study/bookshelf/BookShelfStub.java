/*
 * Declares an empty class; BookShelfPresenter creates one per instance.
 */
package com.ximalaya.xmlyeducation.pages.study.bookshelf;

public class BookShelfStub {
}
