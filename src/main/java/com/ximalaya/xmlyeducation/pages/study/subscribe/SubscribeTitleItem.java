/*
 * Data for a title row in the subscription list, with a flag set at construction and mutable
 * afterwards.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

public class SubscribeTitleItem {

	public String title;
	public boolean checked;
	public SubscribeTitleItem(String title, boolean editable) {
		this.title = title;
		// The constructor's editable argument initialises checked.
		this.checked = editable;
	}
}
