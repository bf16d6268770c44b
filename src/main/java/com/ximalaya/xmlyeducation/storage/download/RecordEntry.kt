/*
 * Pairs a download record with an optional position and an enabled flag that starts false.
 */
package com.ximalaya.xmlyeducation.storage.download

class RecordEntry(val position: Int?, val record: DownloadRecord) {
    var enabled: Boolean = false
}
