package com.ximalaya.xmlyeducation.pages.discover.bookList;

/**
 * Book list placeholder
 */

public class BookListPlaceholder {
}
