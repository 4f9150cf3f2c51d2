/*
 * Answers the update presenter's questions about the network, the install permission and the APK's
 * download, and starts that download. The APK is keyed by its URL, its size and the type "apk",
 * both when it is downloaded and when its state is read. So update and getUpdateFileState have to
 * be given the same URL and size. Progress listeners go straight to the download service
 * connection.
 */
package com.elberex.core.screens.update_screen.services

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.elberex.core.screens.update_screen.UpdateFileState
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.FileDownloadable
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.AndroidFileHandler
import com.elberex.downloadable.DownloadStatus
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

interface UpdateContextInteractorService {
    fun isOnline(): Boolean
    fun isConnectedWifi(): Boolean
    fun canInstallApp(): Boolean
    fun update(url: String?, fileSize: Long)
    fun getUpdateFileState(url: String?, size: Long): UpdateFileState
    fun registerDownloadProgressListener(progressListener: DownloadProgressListener?)
    fun unregisterDownloadProgressListener(progressListener: DownloadProgressListener?)
}

/** Downloads the APK through the download service. */
class AndroidUpdateContextInteractorService @Inject constructor(
    @AppContext context: Context,
    private val networkStateProvider: NetworkStateProvider,
    private val downloads: DownloadServiceConnection
) : ContextInteractorService(context), UpdateContextInteractorService {

    override fun isOnline() = networkStateProvider.isConnected()

    override fun isConnectedWifi() = networkStateProvider.isWifi()

    /**
     * From Android 8 on, the app's own install permission is read. Before that, the global
     * unknown-sources setting is read, where 1 means allowed and 0 is the default.
     */
    override fun canInstallApp(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.packageManager.canRequestPackageInstalls()
    } else {
        @Suppress("DEPRECATION")
        Settings.Secure.getInt(context.contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1
    }

    override fun update(url: String?, fileSize: Long) {
        url ?: return
        // The download starts once the service is bound; a null URL starts nothing.
        downloads.whenBound { it.downloadImmediately(FileDownloadable(url, fileSize, "apk")) }
    }

    override fun getUpdateFileState(url: String?, size: Long): UpdateFileState {
        // Without a URL, nothing is downloaded or downloading, and there is no path.
        url ?: return UpdateFileState(false, false, null)
        val apk = FileDownloadable(url, size, "apk")
        val file = AndroidFileHandler.fileOf(context, apk)
        // Before the service is bound the status is null, so isDownloading reads false.
        val status = downloads.binder?.getStatus(apk)
        // A queued download counts as downloading.
        return UpdateFileState(
            file.exists(),
            status == DownloadStatus.DOWNLOADING || status == DownloadStatus.IN_QUEUE,
            file.absolutePath
        )
    }

    override fun registerDownloadProgressListener(progressListener: DownloadProgressListener?) {
        // Null listeners are ignored.
        progressListener?.let { downloads.addListener(it) }
    }

    override fun unregisterDownloadProgressListener(progressListener: DownloadProgressListener?) {
        progressListener?.let { downloads.removeListener(it) }
    }
}
