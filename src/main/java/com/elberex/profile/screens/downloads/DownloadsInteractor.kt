/*
 * Turns downloadable trainings and learning programs into ComponentData rows for the downloads
 * screen, and passes download commands to the profile context service. getDownloads builds each
 * row with placeholder progress and NONE status. updateDownloadableState then fills in the real
 * quality, progress and status from the service, and updateDownloadProgress turns them into
 * description text. Both update methods can be rerun on an existing row, and must run in that
 * order. Every dependency is taken from the application assembly.
 */
package com.elberex.profile.screens.downloads

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.learn.data.db.providers.training.TrainingProvider
import com.elberex.learn.data.db.training.Training
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.ProfileResourceManager
import com.elberex.screens.types.base.interactor.Interactor

class DownloadsInteractor : Interactor() {

    /**
     * Resolved once when the interactor is constructed, so the application assembly must already
     * be set up by then.
     */
    private val contextInteractor = BaseApp.getApplication().assembly.getInstance(
            IProfileInteractorContextService::class.java
    )
    private val trainingProvider = BaseApp.getApplication().assembly.getInstance(
            TrainingProvider::class.java
    )
    private val learningProgramsProvider = BaseApp.getApplication().assembly.getInstance(
            LearningProgramsProvider::class.java
    )
    private val moduleAvailabilityProvider = BaseApp.getApplication().assembly.getInstance(
            ModuleAvailabilityProvider::class.java
    )
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(
            ProfileResourceManager::class.java
    )

    /**
     * Asks the service on every read, so the value is never cached.
     */
    val isOnline: Boolean
        get() = contextInteractor.isOnline()

    /**
     * Returns training rows first and learning program rows after them. Each group is included
     * only when its module key is available, and the same key is stored as the row's type string.
     */
    fun getDownloads(): MutableList<ComponentData> {
        val components = mutableListOf<ComponentData>()

        if (moduleAvailabilityProvider.isModuleAvailable("trainings")) {
            val trainings: MutableList<Training> = trainingProvider.qualityDownloadsList
            // A null downloadable is kept. Only a non-null one whose size is zero is dropped.
            val trainingsModules: List<ComponentData> = trainings.mapNotNull { trainingDb ->
                // Nothing to download for an empty downloadable
                if (trainingDb.downloadable != null && trainingDb.downloadable.size == 0L)
                    return@mapNotNull null
                val data = ComponentData()
                data += TitleComponent(trainingDb.name)
                data += IdComponent(trainingDb.id)
                data += DownloadableComponent(trainingDb.downloadable)
                data += TypeStringComponent("trainings")
                data += ProgressComponent(0f, 100f)
                trainingDb.image?.let { data += ImageComponent(it) }
                data += DownloadStatusComponent(DownloadStatus.NONE)

                // State must be filled before progress text is built, because
                // updateDownloadProgress reads the status and count written here. Reversed, every
                // row would read as NONE with zero progress.
                updateDownloadableState(data)
                updateDownloadProgress(data)
                return@mapNotNull data
            }

            components += trainingsModules
        }
        // Learning program rows also carry a ModuleComponent and use imageWide for their image.
        if (moduleAvailabilityProvider.isModuleAvailable("learning_programs")) {
            val learningPrograms: MutableList<LearningProgram> =
                learningProgramsProvider.downloadList
            val learningProgramsModules = learningPrograms.mapNotNull { dbProgram ->
                dbProgram.recalculateDownloadable()
                if (dbProgram.downloadable != null && dbProgram.downloadable!!.size == 0L)
                    return@mapNotNull null

                val data = ComponentData()
                data += TitleComponent(dbProgram.name)
                data += IdComponent(dbProgram.id)
                data += ModuleComponent(dbProgram.moduleId, dbProgram.moduleName)
                data += DownloadableComponent(dbProgram.downloadable)
                data += TypeStringComponent("learning_programs")
                data += ProgressComponent(0f, 100f)
                dbProgram.imageWide?.let { data += ImageComponent(it) }
                data += DownloadStatusComponent(DownloadStatus.NONE)

                updateDownloadableState(data)
                updateDownloadProgress(data)
                return@mapNotNull data
            }
            components += learningProgramsModules
        }
        return components
    }

    fun downloadTraining(downloadable: Downloadable) {
        contextInteractor.startDownloading(downloadable)
    }

    /**
     * The paused flag is read before the cancel. A no-argument startDownloading follows only if
     * the flag was false, so a paused queue gets no start call.
     */
    fun cancelDownloading(downloadable: Downloadable) {
        val downloadIsPaused = contextInteractor.downloadIsPaused()
        contextInteractor.cancelDownloading(downloadable)
        if (!downloadIsPaused) {
            contextInteractor.startDownloading()
        }
    }

    fun pauseDownloading() {
        contextInteractor.pauseDownloading()
    }

    fun unregisterDownloadsListener(listener: DownloadProgressListener) {
        contextInteractor.removeDownloadProgressListener(listener)
    }

    fun registerDownloadsListener(listener: DownloadProgressListener) {
        contextInteractor.addDownloadProgressListener(listener)
    }

    fun getProgress(downloadable: Downloadable): Int {
        return contextInteractor.getActualProgressForDownloadable(downloadable)
    }

    fun getStatus(downloadable: Downloadable): DownloadStatus {
        return contextInteractor.getDownloadStatus(downloadable)
    }

    /**
     * First tries the queue entry with the same id and type, and uses its quality if it equals the
     * argument. Otherwise it returns the first quality in list order whose variant is DOWNLOADED,
     * DOWNLOADING or PAUSED, so IN_QUEUE and NONE do not count. For example, with qualities [sd,
     * hd] where sd is NONE and hd is DOWNLOADED, the result is hd.
     */
    fun getDownloadedQuality(downloadable: QualityDownloadable): String {
        val loadingDownloadable = contextInteractor
                .getDownloadableFromQueue(downloadable.id, downloadable.type)
        if (loadingDownloadable == downloadable && loadingDownloadable is QualityDownloadable) {
            return loadingDownloadable.quality
        }
        for (quality in downloadable.qualities) {
            val status = getStatus(downloadable.getForQuality(quality))
            if (status == DownloadStatus.DOWNLOADED ||
                    status == DownloadStatus.DOWNLOADING ||
                    status == DownloadStatus.PAUSED
            ) {
                return quality
            }
        }
        //if no quality is found
        return "sd"
    }

    /**
     * Uses the same no-argument start call that cancelDownloading makes.
     */
    fun resumeDownloading() {
        contextInteractor.startDownloading()
    }

    fun hasFreeSpace(currentFileSize: Long): Boolean {
        return contextInteractor.hasFreeSpace(currentFileSize)
    }

    fun getCurrentDownloadable(): Downloadable? {
        return contextInteractor.getLastDownloadable();
    }

    /**
     * Leaves the row unchanged if the downloadable, status or progress component is missing or
     * null. Otherwise it picks the description text by status, and by quality for the downloading
     * and paused cases. A downloadable without qualities counts as sd, and only hd selects the HD
     * strings.
     */
    fun updateDownloadProgress(componentData: ComponentData) {

        val downloadableComponent =
            componentData.data[DownloadableComponent::class.java] as? DownloadableComponent

        val downloadable = downloadableComponent?.downloadable ?: return


        val downloadStatusComponent =
            componentData.data[DownloadStatusComponent::class.java] as? DownloadStatusComponent

        val status = downloadStatusComponent?.status ?: return


        val progressComponent =
            componentData.data[ProgressComponent::class.java] as? ProgressComponent

        // The float count is truncated, so 37.9 becomes 37.
        val progress = progressComponent?.count?.toInt() ?: return

        val quality =
            if (downloadable is QualityDownloadable) downloadable.quality else "sd"

        val fullSize = FileSizeUtils.readableFileSize(downloadable.size)
        // Integer division runs before the multiply. For example, size 1050 at progress 40 gives
        // 1050 / 100 = 10, then 10 * 40 = 400.
        val downloadedSize =
            FileSizeUtils.readableFileSize(downloadable.size / 100 * progress)
        // A status not listed here produces an empty description.
        val downloadString = when (status) {
            DownloadStatus.DOWNLOADING   -> when (quality) {
                "hd" -> stringProvider.getDownloadingHdString(downloadedSize,
                    fullSize
                )
                else                  -> stringProvider.getDownloadingString(downloadedSize,
                    fullSize
                )
            }
            DownloadStatus.DOWNLOADED    -> when {
                // The downloaded text names a quality only when there is more than one quality to
                // choose from. A single-quality or plain downloadable gets the generic string.
                downloadable is QualityDownloadable && downloadable.qualities.size > 1 ->
                    when (quality) {
                        "hd" -> stringProvider.getDownloadedHdString(fullSize)
                        else                  -> stringProvider.getDownloadedSdString(fullSize)
                    }
                else                                                                   ->
                    stringProvider.getDownloadedString(fullSize)
            }
            DownloadStatus.IN_QUEUE      -> stringProvider.getDownloadInQueueString(fullSize)
            DownloadStatus.PAUSED        -> when (quality) {
                "hd" -> stringProvider.getDownloadPausedHdString(downloadedSize,
                    fullSize
                )
                else                  -> stringProvider.getDownloadPausedSdString(downloadedSize,
                    fullSize
                )
            }
            DownloadStatus.NONE          -> stringProvider.getDownloadString(fullSize)
            else                         -> ""
        }
        componentData += DescriptionComponent(downloadString)
    }

    /**
     * Writes only into components that already exist, so missing progress or status components are
     * skipped rather than added.
     */
    fun updateDownloadableState(componentData: ComponentData) {

        val downloadableComponent =
            componentData.data[DownloadableComponent::class.java] as? DownloadableComponent

        val downloadable = downloadableComponent?.downloadable ?: return

        // The quality is set on the object before progress and status are requested for it.
        if (downloadable is QualityDownloadable) {
            downloadable.quality = getDownloadedQuality(downloadable)
        }
        val progress = getProgress(downloadable)
        val status = getStatus(downloadable)

        val progressComponent =
            componentData.data[ProgressComponent::class.java] as? ProgressComponent
        progressComponent?.count = progress.toFloat()

        val downloadStatusComponent =
            componentData.data[DownloadStatusComponent::class.java] as? DownloadStatusComponent
        downloadStatusComponent?.status = status
    }
}
