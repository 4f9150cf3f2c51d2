/*
 * Turns a screen's content id into its downloadable through getContentDownloadable, which each
 * subclass supplies, and hands that object to the context service to start, queue, cancel or query
 * its download. Pausing, resuming, the network checks, the free-space check and the progress
 * listeners go straight to the service with no id. A missing downloadable makes the id calls do
 * nothing and the queries answer NONE or 0, so a screen without images needs no special case.
 */
package com.elberex.attestation.screens.common.details

import com.elberex.attestation.data.beans.downloadable.TestDownloadable
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.services.IAttestationContextInteractorService
import com.elberex.attestation.screens.DetailsDownloadsInteractorMiddleware
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.services.DownloadProgressListener
import com.elberex.downloadable.DownloadStatus
import com.elberex.screens.types.base.interactor.Interactor

/** What the test and interview details have in common: the network and their content's download. */
abstract class AttestationDetailsCommonInteractor(
    private val contextInteractorService: IAttestationContextInteractorService,
    protected val isNewProvider: AttestationIsNewProvider,
    protected val synchronizationService: AttestationSynchronizationService
) : Interactor(), DetailsDownloadsInteractorMiddleware {

    /**
     * Resolves T from the application's assembly on first access, not at construction; the
     * assembly keeps one instance per type, so every interactor gets the same object.
     */
    protected inline fun <reified T> lazyInject(): Lazy<T> =
        lazy { BaseApp.getApplication().assembly.getInstance(T::class.java) }

    /** The images of the questions and answers, as one download; null when there are none. */
    abstract fun getContentDownloadable(id: Int): TestDownloadable?

    fun getContentSize(id: Int): Long = getContentDownloadable(id)?.size ?: 0

    fun registerProgressListener(listener: DownloadProgressListener) =
        contextInteractorService.registerDownloadProgressListener(listener)

    fun unregisterProgressListener(listener: DownloadProgressListener) =
        contextInteractorService.unregisterDownloadProgressListener(listener)

    /**
     * Looks the downloadable up again on each call, so the status follows whatever the subclass
     * returns now; no downloadable reads as NONE.
     */
    override fun getContentDownloadStatus(id: Int): DownloadStatus =
        getContentDownloadable(id)?.let { contextInteractorService.getStatus(it) } ?: DownloadStatus.NONE

    override fun getContentProgress(id: Int) = getContentDownloadable(id)?.let { contextInteractorService.getProgress(it) } ?: 0

    override fun isOnline() = contextInteractorService.isOnline()

    override fun isConnectedWifi() = contextInteractorService.isConnectedWifi()

    override fun hasFreeSpace(size: Long) = contextInteractorService.hasFreeSpace(size)

    override fun download(id: Int) {
        getContentDownloadable(id)?.let { contextInteractorService.download(it) }
    }

    override fun downloadImmediately(id: Int) {
        getContentDownloadable(id)?.let { contextInteractorService.downloadImmediately(it) }
    }

    override fun pauseDownload() = contextInteractorService.pause()

    override fun resumeDownload() = contextInteractorService.resume()

    override fun cancelDownload(id: Int) {
        getContentDownloadable(id)?.let { contextInteractorService.remove(it) }
    }
}
