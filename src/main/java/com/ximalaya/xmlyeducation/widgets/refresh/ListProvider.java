/*
 * Exposes the item list so the footer item can be inspected.
 */
package com.ximalaya.xmlyeducation.widgets.refresh;

import java.util.List;

public interface ListProvider {

    // 返回列表数据以便更新最后一项footer
    List getItems();

}
