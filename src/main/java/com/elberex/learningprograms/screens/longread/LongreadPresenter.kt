/*
 * Runs a paged longread reading screen. It loads the page components through the interactor into
 * pagesList, then reacts to component clicks: opening an image, saving per-page progress, or
 * moving to the next page. It also tracks the furthest page reached and how long the screen has
 * been viewed. Timing starts in showed() and is reported on hide and on back press, and hiding
 * also stores the uuid of the furthest page as the last watched page. Every index lookup goes
 * through pagesList, so clicks and contents-screen results only act on pages after a successful
 * load.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.commonresources.data.api.Image
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsResultArgument
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlin.math.roundToInt

class LongreadPresenter : ListPresenter<LearningProgramsRouter, LongreadView, LongreadInteractor,
        LongreadScreenArguments>(), OnComponentClickListener {
    /**
     * Index of the furthest page reached. It only ever increases, except when completeReading
     * resets it to 0. hided() saves the uuid of the page at this index.
     */
    private var maxOpenedPagePosition: Int = 0

    /**
     * Seconds timestamp set in showed(). getCurrentDurationInSec measures from it.
     */
    private var startTime = 0L

    private val pagesList = mutableListOf<ComponentData>()

    private var currentPage = ""

    private val analyticTracker = BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)

    override fun viewCreated() {
        super.viewCreated()
        onDataLoad()
        view.setTitle(arguments.title)
    }

    /**
     * Событие, вызываемое при выходе из материала
     */
    private fun onLongreadEndWatching() {
        // The duration update's result is not used, and the empty onError discards any failure.
        interactor.updateMaterialDurarion(arguments.id, getCurrentDurationInSec(), MainThreadEmitBuilder<Unit>()
                .onError { }
                .build())
    }

    override fun showed() {
        super.showed()
        startTime = SystemExt.currentTimeSeconds()
    }

    /**
     * @return текущую длительность в секундах
     */
    private fun getCurrentDurationInSec(): Long {
        // Elapsed times of one second or less are reported as 1. For example, a start of 100 with
        // a current time of 100 gives 1, and a current time of 107 gives 7.
        return if (SystemExt.currentTimeSeconds() - startTime > 1L) {
            SystemExt.currentTimeSeconds() - startTime
        } else {
            1L
        }
    }

    /**
     * Загрузка списка страниц лонгрида
     */
    private fun onDataLoad() {
        interactor?.getTitleList(arguments.id, MainThreadEmitBuilder<List<ComponentData>>()
                .onSuccess { pages ->
                    pagesList.clear()
                    // The list is cleared first so a repeated load replaces the pages instead of
                    // appending to them; the view receives the same list instance.
                    pagesList.addAll(pages)
                    view.setItems(pagesList)
                }
                .onError { }
                .build())
    }

    /**
     * nextPosition must be a valid index in pagesList, otherwise the lookup after the scroll
     * throws. The furthest position is only raised when the page carries a UuidComponent.
     */
    private fun showNextPage(nextPosition: Int) {
        view.scrollToPosition(nextPosition)
        analyticTracker.sendLongreadChangePageEvent()
        (pagesList[nextPosition].data[UuidComponent::class.java] as? UuidComponent)
                ?.uuid?.let {
                    currentPage = it
                    if (nextPosition > maxOpenedPagePosition) {
                        maxOpenedPagePosition = nextPosition
                    }
                }
    }

    /**
     * Resetting maxOpenedPagePosition to 0 means any later hided() call saves the first page's
     * uuid as the last watched page.
     */
    private fun completeReading() {
        analyticTracker.sendLongreadFinishedEvent()
        currentPage = ""
        maxOpenedPagePosition = 0
        back()
    }

    /**
     * getOrNull leaves the last-watched page unsaved when pagesList is empty, for example after a
     * failed load, or when the stored index lies outside the list.
     */
    override fun hided() {
        super.hided()
        onLongreadEndWatching()
        analyticTracker.sendLongreadCloseEvent()
        (pagesList.getOrNull(maxOpenedPagePosition)?.data?.get(UuidComponent::class.java) as? UuidComponent)
                ?.uuid?.let { saveLastWatchedPage(it) }
    }


    /**
     * Сохранение последней открытой страницы
     */
    fun saveLastWatchedPage(page: String) {
        interactor.setLastWatchedPage(
                arguments.id,
                page
        )
    }

    /**
     * Items without a UuidComponent are ignored, so the contents screen only opens with a concrete
     * page uuid.
     */
    fun onPagesMenuClick(item: ComponentData) {
        (item.data[UuidComponent::class.java] as? UuidComponent)
                ?.uuid?.let { router.startLongreadContentsScreen(arguments.id, it) }
    }

    /**
     * A page uuid coming back from the contents screen is matched against pagesList. An unknown
     * uuid gives -1 and is ignored. The returned position separately raises maxOpenedPagePosition,
     * whether or not the uuid matched.
     */
    override fun setResultArguments(arguments: ResultScreenArguments?) {
        (arguments as? LongreadContentsResultArgument)?.uuid?.let { page ->
            pagesList.indexOfFirst {
                (it.data[UuidComponent::class.java] as? UuidComponent)?.uuid == page
            }.takeIf { it > -1 }?.let {
                view.scrollToPosition(it)
                currentPage = page
            }
        }
        (arguments as? LongreadContentsResultArgument)?.position?.let {
            if (it > maxOpenedPagePosition) {
                maxOpenedPagePosition = it
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // A missing progress counts as 0. Rounding means 99.6 becomes 100, which the completion
        // check below treats as a fully read page.
        val progress = (item.data[ProgressComponent::class.java] as? ProgressComponent)?.count?.roundToInt() ?: 0
        // When no position is present, both moving to the next page and raising the furthest
        // position are skipped.
        val position = (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position

        // Any other argument value skips these branches and only reaches the completion check
        // below.
        when (argument) {
            "image_click" -> {
                (item.data[ImageComponent::class.java] as? ImageComponent)?.image?.let {
                    router.startFullImageScreen(it)
                }
            }
            "scroll" -> {
                // A missing timestamp is saved as 0.
                val timeMs = (item.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0L

                (item.data[UuidComponent::class.java] as? UuidComponent)
                        ?.uuid?.let { uuid ->
                            interactor.saveProgressInCoroutine(arguments.id, uuid, progress, timeMs, pagesList.size)
                        }
            }
            "btn_click" -> {
                // The last page finishes reading instead of advancing. Any other page moves to
                // position + 1, which must exist in pagesList.
                if (item.contains(IsLastComponent)) {
                    completeReading()
                } else {
                    position?.let { showNextPage(it + 1) }
                }
                // Progress is saved after navigation, so on the last page it is saved after back()
                // has already been called.
                val timeMs = (item.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0L

                (item.data[UuidComponent::class.java] as? UuidComponent)
                        ?.uuid?.let { uuid ->
                            interactor.saveProgressInCoroutine(arguments.id, uuid, progress, timeMs, pagesList.size)
                        }
            }
        }

        // A fully read page makes the next page count as reached. With 5 pages and position 2, the
        // maximum becomes 3. At position 4 the check 5 > 5 fails, so the maximum stays within the
        // list.
        if (progress == 100) {
            position?.let {
                if (pagesList.size > it + 1 && it + 1 > maxOpenedPagePosition) {
                    maxOpenedPagePosition = it + 1
                }
            }
        }
    }

    fun onBackPressed() {
        // Page files are deleted only when the material's status is none of the four listed
        // download states.
        if (arguments.downloadStatus !in arrayOf(DownloadStatus.DOWNLOADED, DownloadStatus.DOWNLOADING, DownloadStatus.IN_QUEUE, DownloadStatus.PAUSED)) {
            interactor.deleteFiles(pagesList)
        }
        // The viewing duration is sent here as well as in hided().
        onLongreadEndWatching()
    }
}
