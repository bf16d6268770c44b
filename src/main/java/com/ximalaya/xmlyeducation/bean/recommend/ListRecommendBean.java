/*
 * A response wrapper extending BaseBean whose data holds one page of recommendations.
 */
package com.ximalaya.xmlyeducation.bean.recommend;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListRecommendBean extends BaseBean {
    public ListRecommendDataBean data;
}
