/*
 * Sits between the update presenter and UpdateContextInteractorService, and most methods forward
 * straight to that service for connectivity, install permission, download state and progress
 * listeners. getLastBuild is the only network call here. It fetches the latest build for the
 * current company id, then resolves the file size from the build's URL before the DTO is handed to
 * the emitter. Dependencies other than the service are pulled lazily from the application's
 * assembly.
 */
package com.elberex.core.screens.update_screen

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.dto.training.UploadUrlDto
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.screens.update_screen.services.UpdateApiServices
import com.elberex.core.screens.update_screen.services.UpdateContextInteractorService
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.download.DownloadableUtils
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

import okhttp3.OkHttpClient

class UpdateInteractor @Inject constructor(
    private val contextInteractorService: UpdateContextInteractorService
) : Interactor() {

    /**
     * Resolved on first use rather than injected, so the assembly must be ready before
     * getLastBuild runs.
     */
    private val api: UpdateApiServices by lazy { BaseApp.getApplication().assembly.getInstance(UpdateApiServices::class.java) }

    fun getLastBuild(emitter: EmitListener<UploadUrlDto>) {
        runCoroutineWithEmitter(emitter) {
            val dto = api.getLastBuild(BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()).success
            // blockingGet waits for the size lookup inside the coroutine, so the DTO is returned
            // only after fileSize is filled in.
            dto.fileSize = DownloadableUtils.getFileSizeFromUrl(BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java), dto.url).blockingGet()
            dto
        }
    }

    fun isConnectedWifi(): Boolean {
        return contextInteractorService.isConnectedWifi()
    }

    fun update(url: String?, fileSize: Long) {
        contextInteractorService.update(url, fileSize)
    }

    fun canInstallApp(): Boolean {
        return contextInteractorService.canInstallApp()
    }

    fun registerDownloadProgressListener(progressListener: DownloadProgressListener?) {
        contextInteractorService.registerDownloadProgressListener(progressListener)
    }

    fun unregisterDownloadProgressListener(progressListener: DownloadProgressListener?) {
        contextInteractorService.unregisterDownloadProgressListener(progressListener)
    }

    fun isOnline(): Boolean {
        return contextInteractorService.isOnline()
    }

    fun getUpdateFileState(url: String?, size: Long): UpdateFileState = contextInteractorService.getUpdateFileState(url, size)

    /**
     * Integer division truncates before multiplying. With size 1050 and progress 50, (1050 / 100)
     * * 50 = 10 * 50 = 500 bytes, and any size under 100 gives 0.
     */
    fun getCurrentProgressMB(progress: Int, size: Long): String = FileSizeUtils.readableFileSize((size / 100) * progress)
}
