/*
 * Drives the app update screen. When shown, it registers itself as the download progress listener
 * and, if asked, fetches the latest build into its arguments. It then checks whether the APK is
 * already downloaded or still downloading. update() either opens the link for market installs or
 * runs the install-permission and Wi-Fi checks before starting the download. Download callbacks
 * reset the button or update the progress text, and on completion the file is handed to the router
 * for installation. fileSize feeds both the progress text and the file-state lookup, so it is
 * re-read whenever the arguments change.
 */
package com.elberex.core.screens.update_screen

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.dto.training.UploadUrlDto
import com.elberex.core.data.beans.UpdateApkBean
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.downloadable.Downloadable
import com.elberex.screens.types.base.presenter.Presenter

import javax.inject.Inject

class UpdatePresenter @Inject constructor(
		private val tracker: AnalyticTracker,
		@IsAppFromMarket private val isAppFromMarket: Boolean
) : Presenter<BaseRouter, UpdateAndroidView, UpdateInteractor, UpdateArguments>(), DownloadProgressListener {
	private val eventBus: AppEventBus by lazy { BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java) }

	private var fileSize: Long = 0
	/**
	 * Kept in a field so the same instance is passed to register in showed and to unregister in
	 * hided.
	 */
	private val downloadProgressListener: DownloadProgressListener = this

	override fun viewCreated() {
		super.viewCreated()
		view.setDownloadButtonWithoutSize()
	}

	override fun showed() {
		interactor.registerDownloadProgressListener(downloadProgressListener)

		tracker.sendAction("Обновление")

		// Read from the current arguments before any fetch, and 0 when there is no bean or no
		// size.
		fileSize = arguments.updateApkBean?.filesize ?: 0

		if (arguments.requestLastBuild) {
			interactor.getLastBuild(MainThreadEmitBuilder<UploadUrlDto>()
					.onStart {
						view.fadeInProgress()
					}
					.onSuccess { result, _ ->
						val apkBean = UpdateApkBean().apply {
							url = result.url
							filesize = result.fileSize ?: 0L
						}
						// Replaces the arguments so later update and downloadUpdate calls use the
						// fetched URL, which is why fileSize is re-read from them on the next
						// line.
						setArguments(UpdateArguments(apkBean))
						fileSize = arguments.updateApkBean?.filesize ?: 0
						refreshUpdateFileState()
					}
					.onError {
						// A failed fetch fires FinishUpdateApplication rather than showing an
						// error on this screen.
						eventBus.fireEventOnUiThread(CoreEvents.FinishUpdateApplication())
					}
					.onCompleted {
						view.fadeOutProgress()
					}
					.build())
		} else {
			refreshUpdateFileState()
		}
	}

	override fun hided() {
		interactor.unregisterDownloadProgressListener(downloadProgressListener)
	}

	fun update() {
		if (interactor.isOnline()) {
			view.setTextOfProgressDownloadingApk(0, fileSize)
			// Market installs skip the permission check and the local download and only open the
			// URL.
			if (isAppFromMarket) {
				router.openLink(arguments.updateApkBean?.url)
			} else
				checkSecurity()
		} else {
			view.showNoInternetWarning()
		}
	}

	fun downloadUpdate() {
		interactor.update(arguments.updateApkBean?.url, fileSize)
	}

	private fun checkSecurity() {
		if (!interactor.canInstallApp()) {
			view.showDialogIfUnknownSourcesError(object : OnDialogAccepted {
				override fun onAccept() {
					router.showSecurityScreen()
				}

				override fun onDismiss() {
					refreshUpdateFileState()
				}
			})
		} else if (interactor.isConnectedWifi()) {
			downloadUpdate()
		} else {
			view.showDialogBeforeDownloadingApk(object : OnDialogAccepted {
				override fun onAccept() {
					downloadUpdate()
				}

				override fun onDismiss() {
					refreshUpdateFileState()
				}

			})
		}
	}

	private fun refreshUpdateFileState() {
		// For market installs nothing is downloaded locally, so the file state is not checked.
		if (!isAppFromMarket) {
			val state = updateFileState()
			if (state.isDownloaded) {
				view.setDefaultFieldAfterDownloading()
				router.startUpdateApk(state.filename)
			} else if (!state.isDownloading) {
				view.setDownloadButtonWithoutSize()
			}
		}
	}

	private fun updateFileState(): UpdateFileState {
		return interactor.getUpdateFileState(arguments.updateApkBean?.url, fileSize)
	}

	override fun onStart(downloadable: Downloadable) {
		view.setDownloadButtonWithoutSize()
	}

	override fun onComplete(downloadable: Downloadable) {
		view.setDefaultFieldAfterDownloading()
		val state = updateFileState()
		router.startUpdateApk(state.filename)
	}

	override fun onStop(downloadable: Downloadable) {
		view.setDownloadButtonWithoutSize()
	}

	override fun onProgress(downloadable: Downloadable, progress: Int) {
		view.setTextOfProgressDownloadingApk(progress, fileSize)
	}

	override fun onRemove(downloadable: Downloadable) {
		view.setDownloadButtonWithoutSize()
	}

	override fun onError(downloadable: Downloadable, throwable: Throwable) {
		view.showDialogIfConnectionIsLost()
	}

	interface OnDialogAccepted {
		fun onAccept()
		fun onDismiss()
	}
}
