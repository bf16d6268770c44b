/*
 * Holds the last subscription and recommendation data the presenter stored; clear drops both
 * before reloading.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.ListSubscribeDataBean;

public class SubscribeDataHolder {
	public ListSubscribeDataBean subscribeData;
	public ListRecommendDataBean recommendData;

	public void clear() {
		subscribeData = null;
		recommendData = null;
	}
}
