/*
 * Holds the presenter's latest category result, or null after a failed load.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity;

import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean;

public class CategoryHolder {
	public PublicCourseCategorysBean categorys;
}
