package com.elberex.learn.services

/** Where a training's download stands, as its download button shows it. */
enum class LearnDownloadState { Available, InQueue, Paused, Progress, DownloadedSd, DownloadedHd }

/** What a training screen's download button shows and asks. */
interface LearnDownloadStateListener {
    fun setDownloadStatus(status: LearnDownloadState, size: String, progress: Int, hasVideo: Boolean)

    fun setDownloadSizeText(sdSize: Long)

    fun downloadInQueueDialog(function: (Int) -> Unit)

    fun showNoNetworkToast()

    fun showNoFreeSpaceToast()

    fun showQualityChooseDialog(sdSizeWithPdf: Long, hdSizeWithPdf: Long, callback: (Boolean) -> Unit)

    fun downloadCancelDialog(id: Int, name: String, callback: () -> Unit)

    fun downloadDialog(id: Int, callback: () -> Unit)

    fun removeTrainingDialog(callback: () -> Unit)
}
