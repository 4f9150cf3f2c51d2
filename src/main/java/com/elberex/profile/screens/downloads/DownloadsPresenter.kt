/*
 * Runs the profile's downloads screen and listens to the download queue. On creation it registers
 * as listener, syncs trainings, and then reads the rows from the interactor into items. A tap acts
 * on a row according to its download status. Every queue event, like every action, re-reads the
 * matching rows and redraws them by position. The listener is removed in destroy.
 */
package com.elberex.profile.screens.downloads

import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.learn.data.api.TrainingsService
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The profile's downloads: a row for each training and program with something to download, fetched
 * trainings first. A tap downloads, pauses, resumes, or cancels and deletes; the queue's events
 * refresh the rows.
 */
class DownloadsPresenter : Presenter<AndroidRouter, DownloadsView, DownloadsInteractor, ScreenArguments?>(),
    DownloadProgressListener {
    /**
     * The rows last shown; refresh matches positions in this list to positions in the view.
     */
    private var items = listOf<ComponentData>()

    override fun viewCreated() {
        view.setTitle(view.context.getString(R.string.profile_downloads_title))
        interactor.registerDownloadsListener(this)
        view.fadeInProgress()
        val reload = MainThreadEmitBuilder<Unit>().onCompleted {
            view.fadeOutProgress()
            // The rows are read only once the sync's coroutine completes.
            items = interactor.getDownloads()
            view.setData(items)
        }
        runCoroutineWithEmitter(reload.build()) { BaseApp.getApplication().assembly.getInstance(TrainingsService::class.java).sync() }
    }

    override fun destroy() {
        interactor.unregisterDownloadsListener(this)
        super.destroy()
    }

    fun onClick(row: ComponentData) {
        // A row without a downloadable ignores taps.
        val downloadable = (row.data[DownloadableComponent::class.java] as DownloadableComponent).downloadable ?: return
        when ((row.data[DownloadStatusComponent::class.java] as DownloadStatusComponent).status) {
            DownloadStatus.NONE -> download(row, downloadable)
            DownloadStatus.DOWNLOADING -> interactor.pauseDownloading()
            DownloadStatus.PAUSED -> interactor.resumeDownloading()
            DownloadStatus.IN_QUEUE -> interactor.cancelDownloading(downloadable)
            // Deleting waits for the user's confirmation, so the row is refreshed again inside the
            // callback.
            DownloadStatus.DOWNLOADED -> view.confirmDelete((row.data[TitleComponent::class.java] as TitleComponent).title) {
                interactor.cancelDownloading(downloadable)
                refresh(downloadable)
            }
        }
        // Refreshes at once so the row shows the new state without waiting for a queue event.
        refresh(downloadable)
    }

    private fun download(row: ComponentData, downloadable: Downloadable) {
        // When offline or short on space, nothing is queued and the user is told why.
        if (!interactor.isOnline) return view.notify(R.string.common_internet_connect_error_alert_text)
        if (!interactor.hasFreeSpace(downloadable.size)) return view.notify(R.string.common_no_free_space)
        // A chooser appears only with two or more qualities; otherwise the download starts at
        // once.
        if (downloadable is QualityDownloadable && downloadable.qualities.size > 1) {
            view.chooseQuality(downloadable) {
                interactor.downloadTraining(downloadable.getForQuality(it))
                refresh(downloadable)
            }
        } else interactor.downloadTraining(downloadable)
    }

    /** Reads the rows of this downloadable again from the queue. */
    private fun refresh(downloadable: Downloadable) = items.forEachIndexed { position, row ->
        val item = (row.data[DownloadableComponent::class.java] as DownloadableComponent).downloadable
        // A row matches only when both id and type equal the downloadable's, so rows of other
        // types with the same id are left alone.
        if (item?.id == downloadable.id && item.type == downloadable.type) {
            interactor.updateDownloadableState(row)
            interactor.updateDownloadProgress(row)
            view.refresh(position)
        }
    }

    /**
     * Each queue event, progress included, redraws the matching rows.
     */
    override fun onStart(downloadable: Downloadable) = refresh(downloadable)

    override fun onProgress(downloadable: Downloadable, progress: Int) = refresh(downloadable)

    override fun onComplete(downloadable: Downloadable) = refresh(downloadable)

    override fun onStop(downloadable: Downloadable) = refresh(downloadable)

    override fun onRemove(downloadable: Downloadable) = refresh(downloadable)

    override fun onError(downloadable: Downloadable, throwable: Throwable) = refresh(downloadable)
}
