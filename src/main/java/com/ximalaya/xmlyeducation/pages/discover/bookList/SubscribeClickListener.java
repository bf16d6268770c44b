/*
 * Single callback the study-list activity implements to toggle its subscription.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

public interface SubscribeClickListener {
	void onSubscribeClick();
}
