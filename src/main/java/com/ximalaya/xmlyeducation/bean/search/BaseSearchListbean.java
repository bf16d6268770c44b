/*
 * Base for paged search results: total, more flag, subclass items.
 */
package com.ximalaya.xmlyeducation.bean.search;

import java.util.List;

public abstract class BaseSearchListbean {
    public int     totalCount;
    public boolean hasMore;
    
    public abstract List getDataList();
}
