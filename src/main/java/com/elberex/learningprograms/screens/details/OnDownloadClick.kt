/*
 * Decides what a press on the download control does, based on the status read on the IO
 * dispatcher: pause, one of several dialogs, the not-available screen, or starting the download.
 * It returns at once when the presenter has no downloadable.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.core.data.IsMaterialUnsupportedComponent
import com.elberex.core.services.QualityDownloadable
import com.elberex.downloadable.DownloadStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onDownloadClick(presenter: LearningProgramDetailsPresenter) {
    val downloadable = presenter.downloadable ?: return
    when (
        withContext(Dispatchers.IO) { downloadable.downloadStatus }
    ) {
        DownloadStatus.DOWNLOADING -> presenter.pauseDownloading()
        DownloadStatus.PAUSED -> presenter.view.showOnPauseClickDialog()
        DownloadStatus.DOWNLOADED -> presenter.view.showOnDownloadedClickDialog(presenter.title)
        DownloadStatus.IN_QUEUE -> presenter.view.showDownloadableInQueueDialog()
        DownloadStatus.NONE -> {
            // The not-available screen is only skipped when progress data exists and is not marked unsupported
            val skipNotAvailable = presenter.programProgressComponent?.let {
                it.data[IsMaterialUnsupportedComponent::class.java] !is IsMaterialUnsupportedComponent
            } ?: false
            // Example: with no progress component, skipNotAvailable is false, so the not-available
            // screen opens and no download starts unless needDownload is set.
            if (!skipNotAvailable && !presenter.needDownload) {
                presenter.router.startMaterialNotAvailableScreen(
                    false,
                    presenter,
                    presenter.arguments.id
                )
                return
            }
            // Reset so that the next click in NONE state goes through the availability check
            // again.
            presenter.needDownload = false
            // Quality downloads start only after the user confirms the network dialog.
            if (downloadable is QualityDownloadable) {
                presenter.view.showNetworkDialog {
                    presenter.continueDownload()
                }
                return
            }
            presenter.continueDownload()
        }
        else -> Unit
    }
}
