/*
 * Answers network, storage and download questions for the attestation screens. It delegates to the
 * network state provider, the app's files folder and the download service connection. Status and
 * progress read the connection's binder directly and fall back to NONE or 0 while there is none.
 * Commands are handed to whenBound as lambdas that receive the binder.
 */
package com.elberex.attestation.data.services

import android.content.Context
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

/** The network and the download service, for the attestation screens. */
interface IAttestationContextInteractorService {
    fun isOnline(): Boolean
    fun isConnectedWifi(): Boolean
    fun hasFreeSpace(size: Long): Boolean
    fun getStatus(downloadable: Downloadable): DownloadStatus
    fun getProgress(downloadable: Downloadable): Int
    fun download(downloadable: Downloadable)
    fun downloadImmediately(downloadable: Downloadable)
    fun pause()
    fun resume()
    fun remove(downloadable: Downloadable)
    fun registerDownloadProgressListener(listener: DownloadProgressListener)
    fun unregisterDownloadProgressListener(listener: DownloadProgressListener)
}

class AttestationContextInteractorService @Inject constructor(
    @AppContext context: Context,
    private val networkStateProvider: NetworkStateProvider,
    private val downloads: DownloadServiceConnection
) : ContextInteractorService(context), IAttestationContextInteractorService {

    override fun isOnline() = networkStateProvider.isConnected()

    override fun isConnectedWifi() = networkStateProvider.isWifi()

    /**
     * usableSpace is in bytes, so size must be too, and an exact match counts as enough.
     */
    override fun hasFreeSpace(size: Long) = context.filesDir.usableSpace >= size

    /** NONE until the download service is bound. */
    override fun getStatus(downloadable: Downloadable): DownloadStatus =
        downloads.binder?.getStatus(downloadable) ?: DownloadStatus.NONE

    override fun getProgress(downloadable: Downloadable) = downloads.binder?.getActualProgress(downloadable) ?: 0

    /**
     * Queues the item, then calls start, the same call resume makes, so a paused queue also
     * resumes here.
     */
    override fun download(downloadable: Downloadable) = downloads.whenBound {
        it.addDownloadable(downloadable)
        it.start()
    }

    override fun downloadImmediately(downloadable: Downloadable) = downloads.whenBound { it.downloadImmediately(downloadable) }

    override fun pause() = downloads.whenBound { it.pause() }

    override fun resume() = downloads.whenBound { it.start() }

    override fun remove(downloadable: Downloadable) = downloads.whenBound { it.remove(downloadable) }

    override fun registerDownloadProgressListener(listener: DownloadProgressListener) = downloads.addListener(listener)

    override fun unregisterDownloadProgressListener(listener: DownloadProgressListener) = downloads.removeListener(listener)
}
