/*
 * Drives the interview details screen. It loads the interview in loadData, syncs in receiveData,
 * and then fills the view in onDataLoaded from the interview and its statistic. A
 * DetailsDownloadsPresenterMiddleware is handed to the view in viewCreated and bound to the
 * interactor's middleware once data is loaded. Its progress listener is registered in showed and
 * removed in hided, so those two calls must stay paired. Starting an interview is guarded by a
 * running-conference check and an offline-content check. Toggling a favorite updates the view at
 * once and stores the change in a coroutine.
 */
package com.elberex.attestation.screens.interviews.details

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.screens.DetailsDownloadsPresenterMiddleware
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.DownloadStatus

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InterviewDetailsPresenter @Inject constructor(
    private val synchronizationService: AttestationSynchronizationService,
    private val analyticService: AttestationAnalyticService,
    private val videoConferenceProvider: VideoConferenceProvider,
) : BaseDetailsPresenter<
        AttestationAndroidRouter,
        InterviewDetailsAndroidView,
        InterviewDetailsInteractor,
        InterviewDetailsArguments>(), CoroutineScope {
    /**
     * Each read of this getter builds a fresh context with a new Job on the Main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    private var interview: Interview? = null
    private var statistic: InterviewStatistic? = null

    private val downloadsMiddleware = DetailsDownloadsPresenterMiddleware()
    /**
     * Holds the content size fetched from the interactor when the download button is shown.
     */
    private var fullSize: Long = 0

    override fun viewCreated() {
        view.bindDownloadsMiddleware(downloadsMiddleware)

        downloadsMiddleware.setDialogListener(object :
            DetailsDownloadsPresenterMiddleware.OnDialogListener {
            override fun onDownload() {
                analyticService.sendInterviewDownloadContentClickEvent()
            }

            override fun onDownloadImmediately() {
                analyticService.sendDownloadImmediatelyEvent()
            }

            // Applies the same rule as onDataLoaded: a completed interview whose content is
            // deleted has nothing left to offer, so the button goes away.
            override fun onDelete() {
                if (statistic != null) {
                    if (statistic!!.completed) {
                        view.hideDownloadContentButton()
                    }
                }

                analyticService.sendInterviewDeleteContentClickEvent()
            }

            override fun onHasContent() {}
        })
    }

    override fun showed() {
        super.showed()
        interactor.registerProgressListener(downloadsMiddleware.getProgressListener())
    }

    /**
     * Only reads local data. The result says whether an interview exists for the argument id.
     */
    override fun loadData(): Boolean {
        val id = arguments.id

        interview = interactor.getInterview(id)

        return interview != null
    }

    /**
     * A failed sync reports failure to the base class and also shows the no-network toast.
     */
    override fun receiveData() {
        synchronizationService.syncAndWaitOnMainThread(object : UpdateListener {
            override fun onEndUpdate() {
                onReceiveSuccess()
            }

            override fun onError(e: Exception) {
                onReceiveFailed()
                view.showNoNetworkToast()
            }
        })
    }

    override fun onDataLoaded() {
        super.onDataLoaded()

        val id = arguments.id

        // Stored in the field so the delete callback can later check whether the interview is
        // completed.
        val statistic = interactor.getInterviewStatistic(id)
        this.statistic = statistic

        interview?.let { interview ->
            view.setLevelName(interview.level?.name)
            view.setName(interview.name)
            view.setDescription(interview.description)
            view.setQuestionCount(interview.questionCount)

            // An interview with zero questions cannot be started, so the start button is hidden.
            if (interview.questionCount == 0) view.hideStartButton()

            if (statistic.completed) view.showAsCompleted() else view.showAsAvailable()

            // A completed interview with no downloaded content offers no download
            val completedWithoutDownload = statistic.completed &&
                    interactor.getContentDownloadStatus(arguments.id) == DownloadStatus.NONE

            // For example, if the interview is completed and its status is NONE, the button is
            // hidden even when images exist. If it is completed but DOWNLOADED, or not completed
            // at all, the button is shown when there is content.
            if (interactor.hasTestContent(id) && !completedWithoutDownload) {
                view.showDownloadContentButton()

                fullSize = interactor.getContentSize(id)

                downloadsMiddleware.setInterviewData(id, fullSize)
                downloadsMiddleware.bind(interactor.getDownloadsMiddleware())
                downloadsMiddleware.setDownloadStatus()
            } else {
                view.hideDownloadContentButton()
            }

            // The flag is cleared before syncIsNewChange so that the stored copy carries false.
            // Later loads then skip this branch.
            if (interview.isNew) {
                interview.isNew = false

                interactor.syncIsNewChange(interview)
            }

            if (interview.isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
        }
    }

    override fun hided() {
        interactor.unregisterProgressListener(downloadsMiddleware.getProgressListener())
    }

    /**
     * Checks run in order. A running conference blocks the start, being online always allows it,
     * and being offline requires content with DOWNLOADED status, otherwise an alert is shown.
     */
    fun onStartInterviewClick() {
        if (videoConferenceProvider.getVideoConference().isConferenceRunning) {
            view.showVideoConferenceRunningWarning()
            return
        }

        // Returns silently when loadData found no interview.
        val interview = interview ?: return

        analyticService.sendInterviewOpenClickEvent()
        val id = arguments.id
        analyticService.sendSurveyStartEvent(id, interview.name)
        if (interactor.isOnline()) {
            router.startInterviewProcessScreen(id)
        } else {
            if (interactor.getContentDownloadStatus(id) == DownloadStatus.DOWNLOADED) {
                router.startInterviewProcessScreen(id)
            } else {
                view.showAlertHasContent()
            }
        }
    }

    /**
     * The view is updated at once. Analytics are sent only when a favorite is added.
     */
    fun onFavoriteClick() {
        interview?.let { interview ->
            interview.isFavorite = !interview.isFavorite
            if (interview.isFavorite) {
                view.showFavoriteAddedMessage()
                view.setIsFavoriteActive()
                analyticService.sendSurveyAddToFavoriteEvent()
            } else {
                view.showFavoriteRemovedMessage()
                view.setIsFavoriteInactive()
            }
            // Runs on the Main dispatcher, and the interactor skips the write when the interview's
            // level is missing.
            launch(coroutineContext) {
                interactor.setFavorite(interview.id, interview.isFavorite)
            }
        }
    }

}
