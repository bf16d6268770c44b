/*
 * Page of subscriptions; toSubBean strips the type from each SubscribeBean and keeps its item in
 * order.
 */
package com.ximalaya.xmlyeducation.bean.subscribe;

import java.util.ArrayList;
import java.util.List;

public class ListSubscribeDataBean {
    public int totalCount;
    public List<SubscribeBean> dataList;

    /**
     * The items of dataList, or null when there is none.
     */
    public List<Object> toSubBean() {
        // A missing list gives null, while an empty list gives an empty result.
        if (dataList == null) {
            return null;
        }
        // Two beans holding items A and B yield [A, B]; a null item stays as a null entry.
        List<Object> items = new ArrayList<>(dataList.size());
        for (SubscribeBean bean : dataList) {
            items.add(bean.item);
        }
        return items;
    }
}
