/*
 * Acts as a click callback (a () -> Unit) that sends the HTML open and start tracking events, then
 * opens the HTML screen with the current download status and records a view statistic for id when
 * that screen calls back.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.downloadable.DownloadStatus

internal class ComponentClickHtml(
    private val url: String,
    private val presenter: LearningProgramDetailsPresenter,
    // Read when the lambda runs, so later status changes are seen
    private val downloadStatus: () -> DownloadStatus,
    private val materialId: Int?,
    private val title: String,
    private val programId: Int?,
    private val programName: String,
    private val id: Int,
) : () -> Unit {
    override fun invoke() {
        with(presenter) {
            tracker.sendHtmlOpenEvent()
            // The labelled title is this class's title, not any title reachable through the
            // presenter receiver.
            tracker.sendHtmlStartEvent(materialId, this@ComponentClickHtml.title, programId, programName)
            router.startHtmlScreen(this@ComponentClickHtml.title, url, downloadStatus()) {
                presenter.interactor.addHtmlViewStatistic(id)
            }
        }
    }
}
