/*
 * Answers the device checks the info screens make before opening a material's PDF: free space,
 * connectivity, and whether the PDF is already on disk. isDownloaded builds the same document
 * downloadable the router downloads, so both look at the same file.
 */
package com.elberex.info.services

import android.content.Context
import com.elberex.core.services.FileDownloadable
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.AndroidFileHandler
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

interface InfoContextInteractorServiceInterface {
    fun hasFreeSpace(size: Long): Boolean
    fun isOnline(): Boolean
    fun isDownloaded(attachment: String?, size: Long): Boolean
}

/** A material's attachment, as the download queue takes it. */
fun documentDownloadable(url: String, size: Long) = FileDownloadable(url, size, "document")

class InfoContextInteractorService @Inject constructor(
    @AppContext context: Context,
    private val networkStateProvider: NetworkStateProvider
) : ContextInteractorService(context), InfoContextInteractorServiceInterface {

    // The comparison is strict. For example, size 100 with exactly 100 bytes usable gives false.
    // Only the app's internal files directory is checked.
    override fun hasFreeSpace(size: Long) = context.filesDir.usableSpace > size

    override fun isOnline() = networkStateProvider.isConnected()

    // A null attachment counts as not downloaded.
    override fun isDownloaded(attachment: String?, size: Long) =
        attachment != null && AndroidFileHandler.fileOf(context, documentDownloadable(attachment, size)).exists()
}
