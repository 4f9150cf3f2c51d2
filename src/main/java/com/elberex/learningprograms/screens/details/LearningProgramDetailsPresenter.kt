/*
 * Drives the program details screen. It loads the program from the device, syncs it from the
 * server when online, and renders the header, material list, progress, points and result through
 * the view. It also routes material clicks to the matching screen, handles rating and favorites,
 * and tracks the program's download by listening to the download service. The synced flag links
 * loadData and receiveData: while online and not synced, loadData shows nothing. hided clears the
 * flag so each new showing fetches again. downloadable holds the currently chosen quality copy,
 * and download events are matched against it.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsMaterialUnsupportedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ScormDataComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.WasReadComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.response.MaterialDto
import com.elberex.learningprograms.data.beans.LearningProgramDownloadable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject

class LearningProgramDetailsPresenter @Inject constructor(
    val tracker: LearningProgramsAnalyitcService,
    @TestStrictMode private val strictMode: Boolean
) : BaseDetailsPresenter<LearningProgramsRouter, LearningProgramDetailsView, LearningProgramDetailsInteractor,
        LearningProgramDetailsArguments>(), OnComponentClickListener, DownloadProgressListener {
    /**
     * Its quality is set again in refreshDownloadState from the queue or existing downloads.
     */
    var downloadable: LearningProgramDownloadable? = null
    var title = ""
    var programProgressComponent: ComponentData? = null
    var needDownload = false
    private var program: LearningProgram? = null
    /**
     * Set when a sync starts; cleared when the screen hides and before the reload after rating.
     */
    private var synced = false
    /**
     * Runs the download and SCORM click coroutines; cancelled in destroy.
     */
    private val scope = MainScope()

    /** Online, the program is fetched before it is shown, each time; offline, the device's copy shows. */
    override fun loadData(): Boolean {
        // Online before a sync, nothing stored is shown yet.
        if (!synced && interactor.isOnline) return false
        // Offline with no stored copy, there is nothing to show.
        val program = interactor.getProgram(arguments.id) ?: return false
        this.program = program
        show(program)
        return true
    }

    override fun receiveData() {
        // Set before the call so that later loadData calls show the stored copy instead of
        // returning false.
        synced = true
        interactor.sync(arguments.id, MainThreadEmitBuilder<LearningProgram>()
            .onStart { view.fadeInProgress() }
            // A fetch that ends while the screen is hidden leaves it alone: it is fetched again when shown.
            .onSuccess { _ -> if (synced) onReceiveSuccess() }
            // Without the server, the device's copy shows, if there is one.
            .onError { if (synced) onReceiveSuccess() }
            .onCompleted { view.fadeOutProgress() }
            .build())
    }

    override fun onReceiveFailed() {
        // Content is hidden before the base failure handling runs.
        view.hideContent()
        super.onReceiveFailed()
    }

    override fun viewCreated() {
        super.viewCreated()
        tracker.sendProgramOpenEvent(arguments.id)
    }

    /** The download's state is shown again once the download service is bound. */
    override fun showed() {
        // Registers for download events first, then refreshes once bound, because status reads
        // give NONE without a binder.
        interactor.addListener(this) { refreshDownloadState() }
        super.showed()
    }

    /** A material opened meanwhile may have earned points, which the server counts. */
    override fun hided() {
        super.hided()
        interactor.removeListener(this)
        // Clearing synced means the next online showing waits for a new sync.
        synced = false
        needReload()
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }

    private fun show(program: LearningProgram) {
        title = program.name
        downloadable = program.downloadable
        view.setTitleHeader(program.name)
        // A blank description hides the field, the same as null.
        program.description?.takeIf { it.isNotBlank() }?.let { view.showDescription(it) } ?: view.hideDescription()
        program.image?.let { view.setImage(it, R.drawable.lp_image_placeholder) }
        if (program.maxPoints > 0) view.showMayEarnPoints(interactor.string(R.string.lp_may_earn_points, program.maxPoints))
        else view.hideMayEarnPoints()
        if (program.takeTo > 0) {
            // takeTo is in seconds, so it is multiplied by 1000 for Date; for example, 1000000
            // becomes 1000000000 milliseconds.
            view.showTakeTo(interactor.string(R.string.lp_take_to, DateFormat.getDateInstance().format(Date(program.takeTo * 1000))))
        } else view.hideTakeTo()
        if (program.tags.isEmpty()) view.hideTags() else view.showTags(program.tags.map { ComponentData { +TitleComponent(it) } })
        // The flags row shows when either flag is set; each flag's own view is then toggled
        // separately.
        if (program.isNecessarily || program.isChanged) view.showFlags() else view.hideFlags()
        if (program.isNecessarily) view.showNecessarity() else view.hideNecessarity()
        if (program.isChanged) view.setChangeMark()
        if (program.reviewsCount > 0) {
            view.showReviewsCount(program.reviewsCount)
            // Formats the average with one decimal in the default locale, so 4.25 gives 4.3 with
            // the locale's separator.
            view.showAwerageScore(String.format("%.1f", program.averageScore))
        } else view.hideReviewsCount()
        if (program.userRating > 0) view.setUserHasReview()
        // Rating needs the server, so the reviews field is disabled offline.
        if (interactor.isOnline) {
            view.hideOffline()
            view.enableReviewsField()
        } else {
            view.showOffline()
            view.disableReviewsField()
        }
        val items = program.materials.map { materialItem(program, it) }
        // The second argument is the index of the first unfinished material; when all are
        // finished, indexOfFirst gives -1, which is coerced to 0.
        view.setData(items, program.materials.indexOfFirst { !it.isFinished }.coerceAtLeast(0))
        programProgressComponent = ComponentData {
            +ProgressComponent(program.progress.toFloat(), 100f)
            // Marks the program when any material's type is outside SUPPORTED.
            if (program.materials.any { it.type !in SUPPORTED }) +IsMaterialUnsupportedComponent
        }
        view.showProgress(program.progress)
        view.showPercent("${program.progress}%")
        // The points text shows only when the materials carry points.
        if (program.maxPoints > 0) view.showPointsText(interactor.string(R.string.lp_points, program.points, program.maxPoints))
        else view.hidePointsText()
        view.showDescriptionPercent(interactor.string(R.string.lp_materials_finished,
            program.materials.count { it.isFinished }, program.materials.size))
        when {
            // Success or failure is judged only once every material is finished; isSuccess also
            // holds when no material has points.
            !program.isFinished -> view.hideIndicator()
            program.isSuccess -> view.showSuccessIndicator()
            else -> view.showFailureIndicator()
        }
        // The rating bar appears only for a finished program that the user has not rated.
        if (program.isFinished && program.userRating == 0) view.showRatingBar() else view.hideRatingBar()
        if (interactor.isFavorite(program.id)) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
        refreshDownloadState()
        view.showContent()
    }

    private fun materialItem(program: LearningProgram, material: LearningProgramMaterial) = ComponentData {
        +IdComponent(material.id)
        +ItemComponent(material)
        +TitleComponent(material.name)
        +DescriptionComponent(interactor.string(R.string.lp_material_description, material.type.uppercase(), material.duration))
        +ProgressComponent(material.progress, 100f)
        // Locked in a sequential program while any earlier material is unfinished.
        if (!program.isAvailable(material)) +IsLockComponent
        if (material.isFinished) +WasReadComponent
        if (material.statistic?.isChecking == true) +IsCheckedComponent
        (material.scorm ?: material.html)?.url?.let { +LinkComponent(it) }
        material.statistic?.data?.let { +ScormDataComponent(it) }
    }

    private fun refreshDownloadState() {
        val downloadable = downloadable
        // No button when there is nothing to download, for example when no material file has a
        // URL.
        if (downloadable == null || downloadable.size == 0L) return view.hideDownloadButton()
        // The quality is chosen in this order: the queued copy's quality, else the first quality
        // whose copy has any status other than NONE, else sd. This keeps the button on the quality
        // already being downloaded.
        downloadable.quality = interactor.getQueued(downloadable)?.quality
            ?: downloadable.qualities.firstOrNull { interactor.getStatus(downloadable.getForQuality(it)) != DownloadStatus.NONE }
            ?: "sd"
        view.showDownloadButton()
        val size = FileSizeUtils.readableFileSize(downloadable.size)
        when (interactor.getStatus(downloadable)) {
            DownloadStatus.IN_QUEUE -> view.showInQueue()
            DownloadStatus.DOWNLOADING -> view.showDownloading(size, interactor.getProgress(downloadable))
            DownloadStatus.PAUSED -> view.showPausedDownloading(size, interactor.getProgress(downloadable))
            DownloadStatus.DOWNLOADED -> view.showDownloaded(size)
            else -> view.showNeedDownload(size)
        }
    }

    fun onDownloadClick() {
        // Runs in scope, so it is cancelled when the presenter is destroyed.
        scope.launch { onDownloadClick(this@LearningProgramDetailsPresenter) }
    }

    fun continueDownload() {
        val downloadable = downloadable ?: return
        // A paused download resumes in place, without a new quality choice or space check.
        if (interactor.getStatus(downloadable) == DownloadStatus.PAUSED) return interactor.resume()
        // Free space is checked against the size at the current quality.
        if (!interactor.hasFreeSpace(downloadable.size)) return view.showNoFreeSpaceToast()
        if (downloadable.qualities.size > 1) {
            // The dialog hands back an index into qualities; with both present, 1 picks hd.
            view.showQualityDialog(downloadable) { quality, _ ->
                download(downloadable.getForQuality(downloadable.qualities[quality]) as LearningProgramDownloadable)
            }
        } else download(downloadable)
    }

    private fun download(downloadable: LearningProgramDownloadable) {
        // The chosen quality copy replaces the field, so later status reads and event matching use
        // it.
        this.downloadable = downloadable
        tracker.sendDownloadEvent(downloadable.id)
        interactor.download(downloadable)
        refreshDownloadState()
    }

    fun pauseDownloading() = downloadable?.let { interactor.pause() }

    fun deleteDownloadable() = downloadable?.let {
        interactor.remove(it)
        refreshDownloadState()
    }

    fun onRemoveFromQueueClick() = deleteDownloadable()

    fun onDownloadNowClick() = downloadable?.let { interactor.downloadNow(it) }

    fun onRatingChanged(rating: Float) {
        // The float rating is truncated, so 4.5 is sent as 4.
        interactor.rate(arguments.id, rating.toInt(), MainThreadEmitBuilder<Unit>()
            .onSuccess { _ ->
                tracker.sendRatingEvent(arguments.id, rating.toInt())
                view.hideRatingBar()
                // Clearing synced before reloading makes an online reload fetch the program again,
                // with the new rating.
                synced = false
                reloadData()
            }
            .onError { view.showNoInternetWarning() }
            .build())
    }

    fun onFavoriteClick() {
        val program = program ?: return
        // The new state is the reverse of the stored one, and the view updates at once without
        // waiting for the request.
        val favorite = !interactor.isFavorite(program.id)
        interactor.setFavorite(program, favorite)
        if (favorite) {
            tracker.sendAddToFavoriteEvent(program.id)
            view.setIsFavoriteActive()
            view.showFavoriteAddedMessage()
        } else {
            view.setIsFavoriteInactive()
            view.showFavoriteRemovedMessage()
        }
    }

    /** Downloaded content opens at once, and so does any online; offline it waits for its download. */
    fun openWebMaterial(status: DownloadStatus, open: () -> Unit) = when {
        // Online, content opens even if it isn't downloaded. Offline, NONE means nothing is
        // stored, and any other status means a download is pending.
        status == DownloadStatus.DOWNLOADED || interactor.isOnline -> open()
        status == DownloadStatus.NONE -> view.showNoInternetMaterialsNotDownloadDialog()
        else -> view.showWaitDownloadingDialog()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        val program = program ?: return
        // Items that carry no material are ignored.
        val material = (item.data[ItemComponent::class.java] as? ItemComponent)?.value as? LearningProgramMaterial ?: return
        if (item.contains(IsLockComponent)) return view.showMaterialUnavailableDialog()
        // A function rather than a value, so each handler reads the status at the moment it opens.
        val status = { downloadable?.downloadStatus ?: DownloadStatus.NONE }
        when (material.type) {
            MaterialDto.TYPE_HTML -> material.html?.url?.let { url ->
                openWebMaterial(status()) {
                    // The material id is passed both as the event's material id and as the id used
                    // for the view statistic.
                    ComponentClickHtml(url, this, status, material.id, material.name, program.id, program.name, material.id)()
                }
            }
            MaterialDto.TYPE_SCORM -> scope.launch {
                componentClickScorm(this@LearningProgramDetailsPresenter, item, material.id, status, material.id, program.id, program.name)
            }
            // A test that is being checked shows a notice instead of the dialog.
            MaterialDto.TYPE_TEST ->
                if (item.contains(IsCheckedComponent)) view.showTestOnChecking() else showTestDialog(material)
            MaterialDto.TYPE_LONGREAD -> router.startLongreadScreen(material.id, material.name, status())
            MaterialDto.TYPE_PDF -> router.openLink(material.pdf?.url)
            // sd is preferred, with hd as the fallback.
            MaterialDto.TYPE_VIDEO -> material.video?.let { it.sd ?: it.hd }?.url?.let { router.startVideo(it) }
            MaterialDto.TYPE_LINK -> router.openLink(material.link?.url)
            else -> view.showMaterialUnavailableDialog()
        }
    }

    private fun showTestDialog(material: LearningProgramMaterial) {
        val attempts = material.statistic?.attempts ?: 0
        // There is no limit when attemptsCount is null or 0. Otherwise, with 3 allowed and 3 used,
        // start is not offered.
        val canStart = (material.attemptsCount ?: 0) == 0 || attempts < material.attemptsCount!!
        // The start text is null once attempts run out, and the details text is null before any
        // attempt.
        view.showTestDialog(
            material.id,
            material.name,
            interactor.string(R.string.lp_test_description, material.questionsCount ?: 0, material.testTime ?: 0),
            material.maxPoints?.let { interactor.string(R.string.lp_test_max_points, it) },
            if (canStart) interactor.string(R.string.lp_test_start_button) else null,
            if (attempts > 0) interactor.string(R.string.lp_test_details_button) else null,
            null,
            null,
            strictMode,
            !interactor.isOnline,
            material.name,
            material.attemptsCount
        )
    }

    fun onTestStartClick(id: Int, materialName: String?) {
        // Starting a test needs the server.
        if (interactor.isOnline) router.startTestProcess(arguments.id, id, materialName) else view.showNoNetworkToast()
    }

    fun onTestDetailsClick(id: Int, materialName: String?) = router.startTestResults(arguments.id, id, materialName)

    /**
     * Compared with equals, which checks only the program id, so events for any quality copy count
     * as ours.
     */
    private fun isOurs(downloadable: Downloadable) = downloadable == this.downloadable

    override fun onStart(downloadable: Downloadable) = refreshIfOurs(downloadable)

    override fun onProgress(downloadable: Downloadable, progress: Int) {
        // Progress is drawn directly, without a full refresh of the state.
        if (isOurs(downloadable)) view.showDownloading(FileSizeUtils.readableFileSize(downloadable.size), progress)
    }

    override fun onComplete(downloadable: Downloadable) = refreshIfOurs(downloadable)

    override fun onStop(downloadable: Downloadable) = refreshIfOurs(downloadable)

    override fun onRemove(downloadable: Downloadable) = refreshIfOurs(downloadable)

    override fun onError(downloadable: Downloadable, throwable: Throwable) = refreshIfOurs(downloadable)

    private fun refreshIfOurs(downloadable: Downloadable) {
        if (isOurs(downloadable)) refreshDownloadState()
    }

    companion object {
        /**
         * The material types the details screen opens; any other type marks the program as partly
         * unsupported.
         */
        private val SUPPORTED = listOf(MaterialDto.TYPE_PDF, MaterialDto.TYPE_HTML, MaterialDto.TYPE_SCORM,
            MaterialDto.TYPE_TEST, MaterialDto.TYPE_VIDEO, MaterialDto.TYPE_LONGREAD, MaterialDto.TYPE_LINK)
    }
}
