/*
 * Handles a click on a SCORM component by showing progress, taking the title, SCORM data and link
 * from the component's data map, and opening the SCORM screen through presenter.openWebMaterial.
 * Statistics for id are recorded from the screen's callback.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.core.data.ComponentData
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ScormDataComponent
import com.elberex.core.data.TitleComponent
import com.elberex.downloadable.DownloadStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun componentClickScorm(
    presenter: LearningProgramDetailsPresenter,
    item: ComponentData,
    id: Int,
    downloadStatus: () -> DownloadStatus,
    materialId: Int?,
    programId: Int?,
    programName: String?
) {
    presenter.view.fadeInProgress()
    val titleComponent = item.data[TitleComponent::class.java] as? TitleComponent
    val title = titleComponent?.title.orEmpty()
    val scormComponent = item.data[ScormDataComponent::class.java] as? ScormDataComponent
    // Uses the SCORM data already on the component when it is non-empty; otherwise it fetches data
    // for this single id on the IO dispatcher and falls back to empty when the result or its first
    // entry is null.
    val data = scormComponent?.data?.takeIf { it.isNotEmpty() } ?: withContext(Dispatchers.IO) {
        presenter.interactor.getScormDataList(listOf(id))?.firstOrNull()?.data.orEmpty()
    }
    val linkComponent = item.data[LinkComponent::class.java] as? LinkComponent
    // With no link URL nothing is opened, but progress is still faded out below.
    linkComponent?.url?.let { url ->
        presenter.openWebMaterial(downloadStatus()) {
            presenter.tracker.sendScormOpenEvent()
            presenter.tracker.sendScormStartEvent(materialId, title, programId, programName)
            presenter.router.startScormScreen(title, url, data) {
                presenter.interactor.addScormStatistic(id, it)
            }
        }
    }
    presenter.view.fadeOutProgress()
}
