/*
 * Search configuration payload holding the list of hot search words.
 */
package com.ximalaya.xmlyeducation.bean.search;

import java.util.List;

public class SearchConfigDataBean {
    public List<String> hotWords;
}
