/*
 * Search configuration response wrapping the hot-word payload in data.
 */
package com.ximalaya.xmlyeducation.bean.search;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class SearchConfigBean extends BaseBean {
    public SearchConfigDataBean data;
}
