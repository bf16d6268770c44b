/*
 * Callback through which a list is passed to a listener whenever the underlying data changes.
 */
package com.ximalaya.xmlyeducation.pages.minedownload;

import java.util.List;

public interface DownloadDataListener {

    void onDataChanged(List list);
}
