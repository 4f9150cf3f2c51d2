/*
 * Gives the details presenter one entry point for data, network, favorites and download calls.
 * Stored programs come from the local provider, while syncs, ratings and statistics go through the
 * service. Download control goes through the download service connection. Fire-and-forget calls
 * run through send with an emitter that sets no handlers. Status, progress and queue reads fall
 * back to NONE, 0 or null when there is no binder.
 */
package com.elberex.learningprograms.screens.details

import android.content.Context
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.data.api.response.ScormDataDto
import com.elberex.learningprograms.data.beans.LearningProgramDownloadable
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.services.LearningProgramsService
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class LearningProgramDetailsInteractor @Inject constructor(
    @AppContext private val context: Context,
    private val service: LearningProgramsService,
    private val database: LearningProgramsCompoundProvider,
    private val network: NetworkStateProvider,
    private val downloads: DownloadServiceConnection,
    private val favorites: FavoritesService
) : Interactor() {
    val isOnline: Boolean get() = network.isConnected()

    fun string(id: Int, vararg args: Any?): String = context.getString(id, *args)

    fun getProgram(id: Int): LearningProgram? = database.getProgram(id)

    /**
     * The synced program or the failure reaches the presenter through the emitter it passes.
     */
    fun sync(id: Int, emitter: EmitListener<LearningProgram>) = runCoroutineWithEmitter(emitter) { service.sync(id) }

    /**
     * Any failure yields null instead of throwing, so callers must handle a missing list.
     */
    suspend fun getScormDataList(ids: List<Int>): List<ScormDataDto>? = runCatching { service.getScormData(ids) }.getOrNull()

    /** A SCORM package that reports itself completed or passed is finished. */
    fun addScormStatistic(id: Int, data: String) = send {
        // Looks for the quoted words anywhere in the data. Any other data records progress 0,
        // while the data is still stored.
        val done = data.contains("\"completed\"") || data.contains("\"passed\"")
        service.addStatistic(id, if (done) 100f else 0f, data)
    }

    /**
     * Opening an HTML material counts as finishing it, with progress 100.
     */
    fun addHtmlViewStatistic(id: Int) = send { service.addStatistic(id, 100f) }

    fun rate(id: Int, rating: Int, emitter: EmitListener<Unit>) = runCoroutineWithEmitter(emitter) { service.rate(id, rating) }

    fun isFavorite(id: Int) = favorites.isFavorite(id, FavoriteBean.TYPE_LEARNING_PROGRAM)

    fun setFavorite(program: LearningProgram, isFavorite: Boolean) = send {
        // Missing module or category names are sent as empty strings.
        favorites.updateFavorite(learningProgramFavorite(program.id, program.name, program.moduleId,
            program.moduleName.orEmpty(), program.image, program.categoryId, program.categoryName.orEmpty(), isFavorite))
    }

    /**
     * The built emitter sets no handlers, so results and errors of these calls are not reported
     * back.
     */
    private fun send(block: suspend () -> Unit) = runCoroutineWithEmitter(EmitBuilder<Unit>().build()) { block() }

    fun getStatus(downloadable: Downloadable): DownloadStatus = downloads.binder?.getStatus(downloadable) ?: DownloadStatus.NONE

    fun getProgress(downloadable: Downloadable): Int = downloads.binder?.getActualProgress(downloadable) ?: 0

    fun getQueued(downloadable: LearningProgramDownloadable): LearningProgramDownloadable? =
        downloads.binder?.getDownloadableFromQueue(downloadable.id, downloadable.type)

    /**
     * Compares with the usable space of the app's files directory; a size exactly equal to the
     * free space is refused.
     */
    fun hasFreeSpace(size: Long) = context.filesDir.usableSpace > size

    /**
     * Queues the downloadable and then starts the service, both inside whenBound.
     */
    fun download(downloadable: Downloadable) = downloads.whenBound {
        it.addDownloadable(downloadable)
        it.start()
    }

    fun downloadNow(downloadable: Downloadable) = downloads.whenBound { it.downloadImmediately(downloadable) }

    fun remove(downloadable: Downloadable) = downloads.whenBound { it.remove(downloadable) }

    fun pause() = downloads.whenBound { it.pause() }

    fun resume() = downloads.whenBound { it.start() }

    /**
     * The listener is added at once, while onBound goes through whenBound, so the caller can read
     * download status after binding.
     */
    fun addListener(listener: DownloadProgressListener, onBound: () -> Unit) {
        downloads.addListener(listener)
        downloads.whenBound { onBound() }
    }

    fun removeListener(listener: DownloadProgressListener) = downloads.removeListener(listener)
}
