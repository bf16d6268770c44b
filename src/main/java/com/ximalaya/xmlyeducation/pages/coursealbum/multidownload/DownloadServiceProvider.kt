/*
 * Resolves the download record manager from the application's service registry each time it is
 * invoked and yields null if the registry returns null; as a function type it can be handed
 * straight to lazy.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload

import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager

/**
 * Looks up the download service registered in the application.
 */
internal object DownloadServiceProvider : () -> DownloadRecordManager? {
    override fun invoke(): DownloadRecordManager? {
        return createDownloadService()
    }

    private fun createDownloadService(): DownloadRecordManager? {
        val application = MainApplication.getInstance()
        return application.getService(ServiceKeys.downloadKey) as DownloadRecordManager?
    }
}
