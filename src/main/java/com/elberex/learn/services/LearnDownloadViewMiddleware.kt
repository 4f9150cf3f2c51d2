/*
 * Renders download state reported through LearnDownloadStateListener onto one root layout that
 * holds a progress button (download_course) and two text views (download_status,
 * download_progress). setDownloadStatus first writes progress and size to the button, then
 * dispatches by state to a per-state method that sets the button state and the label texts. The
 * remaining callbacks post notices through Notifier or open confirmation dialogs whose positive
 * choice runs the caller's callback. The quality dialog is kept in a field so its cancel button
 * can dismiss it and drop the reference. Views are looked up by id on every call rather than
 * cached.
 */
package com.elberex.learn.services

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.DownloadInQueueDialog
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.services.Notifier
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.view.ElberexProgressButtonView
import com.elberex.learn.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * All view access goes through root, so every id used below must exist in the inflated layout
 * passed in.
 */
class LearnDownloadViewMiddleware(val root: View) : LearnDownloadStateListener {
    private val context: Context = root.context
    /**
     * Captured once at construction, before any state method rewrites download_status, so
     * setDownloadButtonAvailable can restore the layout's original label later.
     */
    private val textAvailable: CharSequence =
        root.findViewById<TextView>(R.id.download_status).text

    /**
     * Resolved from the application assembly when the object is built, so BaseApp must already be
     * set up by then.
     */
    private val networkDialogWrapper =
        BaseApp.getApplication().assembly.getInstance(NetworkDialogWrapper::class.java)
    /**
     * Set each time showQualityChooseDialog shows a dialog and read by qualityDialogDismiss.
     */
    private var qualityChooseDialog: AlertDialog? = null

    override fun setDownloadStatus(
        status: LearnDownloadState,
        size: String,
        progress: Int,
        hasVideo: Boolean,
    ) {
        // Written before the dispatch so every state gets them; the downloaded states then
        // override progress to 100.
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).progress = progress
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).text = size

        // Any state not listed here falls through to the empty branch, leaving only the progress
        // and size written above.
        when (status) {
            LearnDownloadState.Available -> setDownloadButtonAvailable()
            LearnDownloadState.InQueue -> setDownloadButtonInQueue()
            LearnDownloadState.Paused -> setDownloadButtonPaused(progress)
            LearnDownloadState.Progress -> setDownloadButtonProgress(size, progress)
            LearnDownloadState.DownloadedSd -> setDownloadButtonDownloadedSd(hasVideo)
            LearnDownloadState.DownloadedHd -> setDownloadButtonDownloadedHd(hasVideo)
            else -> {}
        }
    }

    /**
     * A positive size shows both the label and the button with a readable size; zero or a negative
     * value hides both, e.g. sdSize 0 removes the download controls entirely.
     */
    override fun setDownloadSizeText(sdSize: Long) {
        if (sdSize > 0) {
            root.findViewById<TextView>(R.id.download_status).visibility = View.VISIBLE
            root.findViewById<ElberexProgressButtonView>(R.id.download_course).visibility =
                View.VISIBLE
            root.findViewById<ElberexProgressButtonView>(R.id.download_course).text =
                FileSizeUtils.readableFileSize(sdSize)
            root.findViewById<ElberexProgressButtonView>(R.id.download_course).visibility =
                View.VISIBLE
        } else {
            root.findViewById<TextView>(R.id.download_status).visibility = View.GONE
            root.findViewById<ElberexProgressButtonView>(R.id.download_course).visibility = View.GONE
        }
    }

    /**
     * The dialog reports an int, which is forwarded unchanged to function.
     */
    override fun downloadInQueueDialog(function: (Int) -> Unit) {
        DownloadInQueueDialog(context) { function(it) }
    }

    /**
     * Leaves the button's state and visibility as they were; only hides the percentage text and
     * restores the label captured in textAvailable.
     */
    fun setDownloadButtonAvailable() {
        root.findViewById<TextView>(R.id.download_progress).visibility = View.GONE
        root.findViewById<TextView>(R.id.download_status).text = textAvailable
        root.findViewById<TextView>(R.id.download_status).isEnabled = true
    }

    fun setDownloadButtonProgress(size: String, progress: Int) {
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).visibility = View.VISIBLE
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).state =
            ElberexProgressButtonView.StateDownload.process
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).progress = progress
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).text = size
        root.findViewById<TextView>(R.id.download_progress).visibility = View.VISIBLE
        // For progress 42 this shows "42 %".
        root.findViewById<TextView>(R.id.download_progress).text =
                "$progress %"
    }

    /**
     * The progress argument is not shown here; the label switches to the resume text instead of a
     * percentage.
     */
    fun setDownloadButtonPaused(progress: Int) {
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).state =
            ElberexProgressButtonView.StateDownload.pause
        root.findViewById<TextView>(R.id.download_progress).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.download_progress).text =
            context.string(R.string.learn_training_download_resume)
    }

    fun setDownloadButtonInQueue() {
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).state =
            ElberexProgressButtonView.StateDownload.queue
        root.findViewById<TextView>(R.id.download_progress).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.download_progress).text =
            context.string(R.string.common_download_status_queue)
    }

    /**
     * The button is forced to full, whatever progress setDownloadStatus wrote before.
     */
    fun setDownloadButtonDownloadedSd(hasVideo: Boolean) {
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).progress = 100
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).state =
            ElberexProgressButtonView.StateDownload.finish
        root.findViewById<TextView>(R.id.download_progress).visibility = View.GONE
        // The quality hint with "SD" appears only when there is video and the API level is at
        // least Jelly Bean; otherwise the generic downloaded button text is used.
        if (hasVideo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root.findViewById<TextView>(R.id.download_status).text =
                context.string(R.string.learn_course_downloaded_in_s_hint_text, "SD")
        } else {
            root.findViewById<TextView>(R.id.download_status).text =
                context.string(R.string.learn_course_downloaded_button)
        }
    }

    fun setDownloadButtonDownloadedHd(hasVideo: Boolean) {
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).progress = 100
        root.findViewById<ElberexProgressButtonView>(R.id.download_course).state =
            ElberexProgressButtonView.StateDownload.finish
        root.findViewById<TextView>(R.id.download_progress).visibility = View.GONE
        // Same rule as the SD case, but the fallback uses learn_course_downloaded_hint_text rather
        // than the button text.
        if (hasVideo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root.findViewById<TextView>(R.id.download_status).text =
                context.getString(R.string.learn_course_downloaded_in_s_hint_text, "HD")
        } else {
            root.findViewById<TextView>(R.id.download_status).text =
                context.getString(R.string.learn_course_downloaded_hint_text)
        }
    }

    override fun showNoNetworkToast() {
        // The message comes from the core module's resources, unlike the learn module's R used
        // elsewhere.
        Notifier.notify(
            root,
            com.elberex.core.R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    override fun showNoFreeSpaceToast() {
        Notifier.notify(root, R.string.common_no_free_space, Notifier.Length.LONG)
    }

    override fun showQualityChooseDialog(
        sdSizeWithPdf: Long,
        hdSizeWithPdf: Long,
        callback: (Boolean) -> Unit,
    ) {
        // HD is added before SD, so index 0 in the list is HD and index 1 is SD.
        val qualityArray = ArrayList<String>(2)
        qualityArray.add(
            String.format(
                context.getString(R.string.learn_video_load_select_qlity_hd_button),
                hdSizeWithPdf / 1024f / 1024f
            )
        )
        qualityArray.add(
            String.format(
                context.getString(R.string.learn_video_load_select_qlity_sd_button),
                sdSizeWithPdf / 1024f / 1024f
            )
        )
        // show() returns the dialog, and keeping it here lets the cancel listener dismiss it
        // through qualityDialogDismiss.
        qualityChooseDialog = MaterialAlertDialogBuilder(context)
                .setTitle(R.string.learn_video_load_select_qlity_alert_text)
                .setAdapter(ArrayAdapter(context, R.layout.choose_quality_item, qualityArray)) {
                    // callback receives true for HD and false for SD.
                    _, whichButton ->
                    // the first item is the HD option
                    callback(whichButton == 0)
                }
                .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        qualityDialogDismiss()
                    }
                })
                .show()
    }

    /**
     * Acts only on a dialog that is still showing; a null or already closed dialog leaves the
     * field unchanged.
     */
    private fun qualityDialogDismiss() {
        val dialog = qualityChooseDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            qualityChooseDialog = null
        }
    }

    /**
     * Only OK runs callback; cancel has a null listener and just closes the dialog.
     */
    override fun downloadCancelDialog(id: Int, name: String, callback: () -> Unit) {
        with(MaterialAlertDialogBuilder(this@LearnDownloadViewMiddleware.context)) {
            setTitle(R.string.common_alert_download_cancel_title)
            setMessage(
                this@LearnDownloadViewMiddleware.context.resources.getString(
                    R.string.learn_download_cancel_message,
                    name
                )
            )
            setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { _, _ -> callback() }
            )

            setNegativeButton(android.R.string.cancel, null)

            show()
        }
    }

    override fun downloadDialog(id: Int, callback: () -> Unit) {

        // callback runs only if the wrapper invokes the click listener it is handed with the
        // charge-limit text.
        networkDialogWrapper.showNetworkDialog(
            context,
            R.string.common_3g_download_charge_limit_alert_text,
            DialogInterface.OnClickListener { _, _ -> callback() },
        )
    }

    /**
     * Same confirm pattern as downloadCancelDialog, with fixed delete texts: OK runs callback,
     * cancel only closes.
     */
    override fun removeTrainingDialog(callback: () -> Unit) {
        with(MaterialAlertDialogBuilder(this@LearnDownloadViewMiddleware.context)) {
            setTitle(R.string.common_delete_content_alert_title)
            setMessage(R.string.common_delete_content_alert_text)
            setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { _, _ -> callback() }
            )
            setNegativeButton(android.R.string.cancel, null)
            show()
        }
    }
}
