/*
 * Drives the test details screen: it loads the test, fills the view from the test, its statistic
 * and settings merged with test overrides, and decides which buttons show. It subscribes to the
 * event bus and download progress in showed and removes both in hided. A SyncDone event reloads
 * the data. Content download state is handled through DetailsDownloadsPresenterMiddleware, whose
 * dialog callbacks send analytics. Start and details clicks are refused while a video conference
 * runs, and offline starts require downloaded content.
 */
package com.elberex.attestation.screens.tests.details

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.screens.DetailsDownloadsPresenterMiddleware
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.data.common.TestSettings
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.DownloadStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TestDetailsPresenter :
    BaseDetailsPresenter<AttestationAndroidRouter, TestDetailsAndroidView, TestDetailsInteractor, TestDetailsArguments>(),
    AppEventListener, CoroutineScope {

    /**
     * Each read builds a new Job on the main dispatcher, so no single Job is shared between
     * launches.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Both flags are looked up as boxed Booleans by qualifier annotation; strictMode picks the
     * alert screen before a test starts, isTablet is passed to the certificate screen.
     */
    private val strictMode: Boolean = BaseApp.getApplication().assembly
        .getNamedInstance(Boolean::class.javaObjectType, TestStrictMode::class.java)
    private val isTablet: Boolean = BaseApp.getApplication().assembly
        .getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)

    private val synchronizationService: AttestationSynchronizationService =
        BaseApp.getApplication().assembly.getInstance(AttestationSynchronizationService::class.java)
    private val provider: ModuleAvailabilityProvider =
        BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)
    private val settingsProvider: TestSettingsProvider =
        BaseApp.getApplication().assembly.getInstance(TestSettingsProvider::class.java)
    private val eventBus: AppEventBus =
        BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    private val downloadsMiddleware = DetailsDownloadsPresenterMiddleware()
    private val analyticService: AttestationAnalyticService =
        BaseApp.getApplication().assembly.getInstance(AttestationAnalyticService::class.java)
    private val videoConferenceProvider: VideoConferenceProvider =
        BaseApp.getApplication().assembly.getInstance(VideoConferenceProvider::class.java)

    /**
     * These three are filled in onDataLoaded and stay null until then; onDelete and the click
     * handlers read them.
     */
    private var statistic: TestStatistic? = null
    private var test: Test<*>? = null
    private var testSettings: TestSettings? = null

    override fun viewCreated() {
        view.bindMiddleware(downloadsMiddleware)
        downloadsMiddleware.setDialogListener(object : DetailsDownloadsPresenterMiddleware.OnDialogListener {
            override fun onHasContent() {}

            override fun onDownload() = analyticService.sendTestDownloadContentClickEvent()

            override fun onDownloadImmediately() = analyticService.sendDownloadImmediatelyEvent()

            // Returns early if data is not loaded yet. Hides the download button when details may
            // not be seen and every turn is used, matching the rule applied after loading.
            override fun onDelete() {
                val currentTest = test ?: return
                val settings = testSettings ?: return
                val statistic = statistic ?: return
                if (!settings.allowSeeDetails && statistic.currentTurn == currentTest.turnsCount) {
                    view.hideDownloadContentButton()
                }
                analyticService.sendTestDeleteContentClickEvent()
            }
        })
    }

    /**
     * Paired with hided: the progress listener and event bus subscription added here are removed
     * there.
     */
    override fun showed() {
        interactor.registerProgressListener(downloadsMiddleware.getProgressListener())
        synchronizationService.sync(EmptyUpdateListener())
        super.showed()
        eventBus.addListener(this)
    }

    /**
     * False when the interactor has no test for the id.
     */
    override fun loadData(): Boolean {
        val id = arguments.id
        test = interactor.getTest(id)
        return test != null
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        val id = arguments.id
        test?.let { test ->
            val statistic = interactor.getTestStatistic(id)
            // Settings from the settings provider are merged with the test's own settings; the
            // result decides details visibility and download button rules.
            val settings = settingsProvider.getSettings().merge(test.testSettings)
            this.statistic = statistic
            testSettings = settings
            view.setName(test.name)
            view.setDescription(test.description)
            view.setQuestionCount(test.questionCount)
            view.setTurn(statistic.currentTurn, test.turnsCount)
            // An empty string is shown when the test has no level.
            view.setLevelName(test.level?.name ?: "")
            if (provider.isModuleAvailable("certificates")) {
                view.setCertificate(statistic.certificate)
            }
            // Example: a limit of 150 seconds shows as 2 minutes.
            setTime(test.timeLimit)
            // Example: level available, 5 questions, currentTurn 1 of turnsCount 3, details
            // allowed, not checking gives details and start shown; at currentTurn 3 start is
            // hidden. An unavailable level or zero questions hides all buttons.
            if (test.level?.isAvailable == true && test.questionCount != 0) {
                if (statistic.currentTurn > 0 && settings.allowSeeDetails && !statistic.isChecking) {
                    view.showDetailsButton()
                } else {
                    view.hideDetailsButton()
                }
                if (statistic.currentTurn < test.turnsCount) {
                    view.showStartButton()
                } else {
                    view.hideStartButton()
                }
            } else {
                view.hideButtons()
            }
            view.showIsChecking(statistic.isChecking)

            // The middleware gets id and size before binding to the interactor, then reads the
            // current status.
            if (interactor.hasTestContent(id)) {
                view.showDownloadContentButton()
                downloadsMiddleware.setTestData(id, interactor.getContentSize(id))
                downloadsMiddleware.bind(interactor.downloadsMiddleware())
                downloadsMiddleware.setDownloadStatus()
            } else {
                view.hideDownloadContentButton()
            }

            // If nothing has been downloaded, details are not allowed and all turns are used, the
            // button is hidden even when content exists.
            if (interactor.downloadsMiddleware().getContentDownloadStatus(test.id) == DownloadStatus.NONE && !settings.allowSeeDetails) {
                if (statistic.currentTurn == test.turnsCount) {
                    view.hideDownloadContentButton()
                }
            }
            // Flags are cleared on the local object before syncing so the saved test stores false;
            // only isNew is also cleared on the server.
            if (test.isNew || test.isChecked) {
                if (test.isNew) {
                    test.isNew = false
                    interactor.syncIsNewChange(test)
                    interactor.clearIsNew(test.id)
                }
                if (test.isChecked) {
                    test.isChecked = false
                    interactor.syncIsChecked(test)
                }
            }
            if (test.isFavorite){
                view.setIsFavoriteActive()
            } else {
                view.setIsFavoriteInactive()
            }
        }
    }

    override fun hided() {
        eventBus.removeListener(this)
        interactor.unregisterProgressListener(downloadsMiddleware.getProgressListener())
    }

    fun onDetailsClick() {
        // A running video conference blocks opening details and shows a warning.
        if(!videoConferenceProvider.getVideoConference().isConferenceRunning) {
            router.startTestFinalDetailsScreen(arguments.id, true)
        } else {
            view.showVideoConferenceRunningWarning()
        }
    }

    fun onStartTestClick() {
        analyticService.sendTestOpenClickEvent()
        if(!videoConferenceProvider.getVideoConference().isConferenceRunning) {
            val id = arguments.id
            test?.let { test ->
                if (!interactor.isOnline) {
                    if (interactor.getContentDownloadStatus(id) == DownloadStatus.DOWNLOADED) {
                        analyticService.sendTestStartEvent(id,test.name )
                        if (strictMode) {
                            router.startTestProcessAlertScreen(id)
                        } else {
                            router.startTestProcessScreen(id)
                        }
                    } else {
                        view.showAlertHasContent()
                    }
                } else {
                    val contentDownloadStatus = interactor.getContentDownloadStatus(id)
                    // Online, any download still in progress, neither finished nor absent, is
                    // cancelled before the test opens.
                    if (contentDownloadStatus != DownloadStatus.DOWNLOADED
                        && contentDownloadStatus != DownloadStatus.NONE
                    ) {
                        interactor.cancelDownload(id)
                    }
                    analyticService.sendTestStartEvent(id,test.name )
                    if (strictMode) {
                        router.startTestProcessAlertScreen(id)
                    } else {
                        router.startTestProcessScreen(id)
                    }
                }
            }
        } else {
            view.showVideoConferenceRunningWarning()
        }
    }

    /**
     * Integer division drops leftover seconds: 90 gives 1.
     */
    private fun setTime(sec: Int) {
        val minutes = sec / 60
        view.setTestTime(minutes)
    }

    /**
     * Shows a placeholder while syncing; success and failure go to the base presenter, and failure
     * also shows a no-network toast.
     */
    override fun receiveData() {
        view.showPlaceHolder()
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

    /**
     * Only SyncDone is handled: data is marked stale and reloaded; other events are ignored.
     */
    override fun onEvent(event: AppEvent) {
        when (event) {
            is CoreEvents.SyncDone -> {
                needReload()
                reloadData()
            }
        }
    }

    fun onClickCertificate(certificate: Certificate) = router.startCertificateScreen(certificate, isTablet)

    /**
     * The flag and view change at once; analytics is sent only when adding. The new value is then
     * saved in a coroutine, and nothing here restores the flag if that save fails.
     */
    fun onFavoriteClick(){
        test?.let{
            it.isFavorite = !it.isFavorite
            if (it.isFavorite) {
                analyticService.sendTestAddToFavoriteEvent()
                view.showFavoriteAddedMessage()
                view.setIsFavoriteActive()
            } else {
                view.showFavoriteRemovedMessage()
                view.setIsFavoriteInactive()
            }

            launch(coroutineContext) {
                interactor.setFavorite(it.id, it.isFavorite)
            }
        }

    }

}
