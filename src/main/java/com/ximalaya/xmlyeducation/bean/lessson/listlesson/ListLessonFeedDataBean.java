/*
 * Holds an untyped feed page plus its total count; getBooks filters it and isAllTask decides
 * whether everything is loaded.
 */
package com.ximalaya.xmlyeducation.bean.lessson.listlesson;

import android.support.annotation.NonNull;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.ArrayList;
import java.util.List;

public class ListLessonFeedDataBean {
	public int totalCount;

	public List dataList;

	@NonNull
	public List<BookBean> getBooks() {
		// Always returns a new list, empty for a null or empty feed, and keeps only BookBean
		// entries.
		if (dataList == null || dataList.size() == 0) return new ArrayList<>();
		int size = dataList.size();
		List<BookBean> bookBeanList = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			Object o = dataList.get(i);
			if (o instanceof BookBean) {
				bookBeanList.add((BookBean) o);
			}
		}
		return bookBeanList;
	}
	/**
	 * True when there is no total, no items, or the items already reach the total: 10 of 20 gives
	 * false, 20 of 20 gives true.
	 */
	public boolean isAllTask() {
		if (totalCount <= 0 || dataList == null) {
			return true;
		}
		int i = dataList.size();
		if (i <= 0) {
			return true;
		}
		if (totalCount <= i) {
			return true;
		} else {
			return false;
		}
	}
}
