/*
 * Gives the profile's interactors network state, free storage and control of the download queue
 * behind one interface. The implementation forwards the commands (start, cancel, pause) to
 * DownloadServiceConnection through whenBound, which hands them the binder. The reads use
 * downloads.binder directly and fall back to a default when it is null: false, 0,
 * DownloadStatus.NONE or no downloadable. Progress listeners go to the connection itself, so
 * adding and removing them needs no binder.
 */
package com.elberex.profile.utils

import android.content.Context
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

/** What the profile's interactors ask of the device: network and the download queue. */
interface IProfileInteractorContextService {
    fun isOnline(): Boolean

    /** Adds the downloadable, if given, to the queue and starts the queue. */
    fun startDownloading(downloadable: Downloadable? = null)

    fun cancelDownloading(downloadable: Downloadable)
    fun pauseDownloading()
    fun downloadIsPaused(): Boolean
    fun addDownloadProgressListener(listener: DownloadProgressListener)
    fun removeDownloadProgressListener(listener: DownloadProgressListener)
    fun getActualProgressForDownloadable(downloadable: Downloadable): Int
    fun getDownloadStatus(downloadable: Downloadable): DownloadStatus
    fun getDownloadableFromQueue(id: Int, type: String?): Downloadable?
    fun hasFreeSpace(size: Long): Boolean

    /** The head of the queue: the item downloading or paused. */
    fun getLastDownloadable(): Downloadable?
}

class ProfileInteractorContextService @Inject constructor(
    @AppContext context: Context,
    private val networkStateProvider: NetworkStateProvider,
    private val downloads: DownloadServiceConnection
) : ContextInteractorService(context), IProfileInteractorContextService {

    override fun isOnline() = networkStateProvider.isConnected()

    /**
     * The item is added before start, so the started queue already holds it; with null the queue
     * just starts as it is.
     */
    override fun startDownloading(downloadable: Downloadable?) = downloads.whenBound { binder ->
        downloadable?.let { binder.addDownloadable(it) }
        binder.start()
    }

    override fun cancelDownloading(downloadable: Downloadable) = downloads.whenBound { it.remove(downloadable) }

    override fun pauseDownloading() = downloads.whenBound { it.pause() }

    override fun downloadIsPaused() = downloads.binder?.isPaused ?: false

    override fun addDownloadProgressListener(listener: DownloadProgressListener) = downloads.addListener(listener)

    override fun removeDownloadProgressListener(listener: DownloadProgressListener) = downloads.removeListener(listener)

    /**
     * With no binder the progress reads as 0.
     */
    override fun getActualProgressForDownloadable(downloadable: Downloadable) =
        downloads.binder?.getActualProgress(downloadable) ?: 0

    override fun getDownloadStatus(downloadable: Downloadable): DownloadStatus =
        downloads.binder?.getStatus(downloadable) ?: DownloadStatus.NONE

    override fun getDownloadableFromQueue(id: Int, type: String?): Downloadable? =
        downloads.binder?.getDownloadableFromQueue<Downloadable>(id, type)

    /**
     * Compares the bytes usable in the app's files directory with size, so a size of 0 always
     * reports true.
     */
    override fun hasFreeSpace(size: Long) = context.filesDir.usableSpace >= size

    /**
     * Reads the head of the binder's queue without removing it, and gives null when there is no
     * binder or no queue.
     */
    override fun getLastDownloadable(): Downloadable? = downloads.binder?.queue?.peek()
}
