/*
 * Opens a material's PDF, and downloads it first through the download service when its file is not
 * on the device. It registers a listener that filters events by URL, then asks the service to
 * download the document at once. On completion the listener removes itself and opens the file. On
 * error it only removes itself.
 */
package com.elberex.info

import com.elberex.core.app.BaseApp
import com.elberex.core.app.ScreenActivity
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.downloadable.AndroidFileHandler
import com.elberex.downloadable.Downloadable
import com.elberex.info.services.documentDownloadable

class InfoAndroidRouter(activity: ScreenActivity) : AndroidRouter(activity) {
    private val downloads = BaseApp.getApplication().assembly.getInstance(DownloadServiceConnection::class.java)

    /** Opens the PDF in a viewer, once the download service has downloaded it. */
    fun openDocument(url: String, size: Long) {
        val document = documentDownloadable(url, size)
        val file = AndroidFileHandler.fileOf(activity, document)
        // A file already on disk opens at once, with no listener and no download.
        if (file.exists()) return viewFile(file, "application/pdf")
        downloads.addListener(object : DownloadProgressListener {
            override fun onComplete(downloadable: Downloadable) {
                // The listener hears the events of every download, so events for other URLs are
                // ignored.
                if (downloadable.url != url) return
                downloads.removeListener(this)
                viewFile(file, "application/pdf")
            }

            override fun onError(downloadable: Downloadable, throwable: Throwable) {
                if (downloadable.url == url) downloads.removeListener(this)
            }

            override fun onStart(downloadable: Downloadable) {}
            override fun onProgress(downloadable: Downloadable, progress: Int) {}
            override fun onStop(downloadable: Downloadable) {}
            override fun onRemove(downloadable: Downloadable) {}
        })
        // The listener is added before the download is requested, so a download that finishes
        // quickly still reaches onComplete.
        downloads.whenBound { it.downloadImmediately(document) }
    }
}
