/*
 * Checks the download widget's view helper under Robolectric by inflating the download layout in a
 * real activity, calling the helper's setters and dialogs, and reading back the button, status and
 * progress views. The first test drives every state and the size text on one root, so each
 * assertion sees the views as the previous call left them. The second opens dialogs one after
 * another. It records each callback's value in one list, so the final assertion checks both what
 * was passed and the order of the calls.
 */
package com.elberex.learn.services

import android.content.DialogInterface
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.view.ElberexProgressButtonView
import com.elberex.core.view.ElberexProgressButtonView.StateDownload
import com.elberex.learn.R
import com.elberex.stubs.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LearnDownloadViewMiddlewareTest {
    /**
     * The activity is built and taken through its lifecycle so that inflation and AlertDialog
     * creation have a themed, running context.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val root = LayoutInflater.from(activity).inflate(R.layout.view_learn_download, null)
    private val middleware = LearnDownloadViewMiddleware(root)
    /**
     * These getters look the view up on each read, so they always reflect the views as the helper
     * left them.
     */
    private val status get() = root.findViewById<TextView>(R.id.download_status)
    private val progress get() = root.findViewById<TextView>(R.id.download_progress)
    private val button get() = root.findViewById<ElberexProgressButtonView>(R.id.download_course)

    /**
     * Joins the button's state and progress with the progress label. A visible label contributes
     * its text, while a hidden one contributes its visibility constant, so a hidden label compares
     * as View.GONE rather than as leftover text.
     */
    private fun shown() = Triple(button.state, button.progress, progress.visibility.takeIf { it != View.VISIBLE } ?: progress.text.toString())

    @Test
    fun buttonShowsEachStateAndTheSize() {
        middleware.setDownloadStatus(LearnDownloadState.Progress, "2 MB", 42, false)
        assertEquals(Triple(StateDownload.process, 42, "42 %"), shown())
        assertEquals("2 MB", button.text.toString())
        middleware.setDownloadStatus(LearnDownloadState.Paused, "2 MB", 42, false)
        assertEquals(Triple(StateDownload.pause, 42, activity.getString(R.string.learn_training_download_resume)), shown())
        middleware.setDownloadStatus(LearnDownloadState.InQueue, "2 MB", 0, false)
        assertEquals(Triple(StateDownload.queue, 0, activity.getString(R.string.common_download_status_queue)), shown())
        // Downloaded states pin the button at 100 whatever progress is passed: the 7 given here is
        // expected to show as 100, with the label hidden.
        middleware.setDownloadStatus(LearnDownloadState.DownloadedSd, "2 MB", 7, true)
        assertEquals(Triple(StateDownload.finish, 100, View.GONE), shown())
        assertEquals("Downloaded in SD", status.text.toString())
        middleware.setDownloadStatus(LearnDownloadState.DownloadedHd, "2 MB", 100, false)
        assertEquals(activity.getString(R.string.learn_course_downloaded_hint_text), status.text.toString())
        middleware.setDownloadStatus(LearnDownloadState.Available, "2 MB", 0, false)
        assertEquals(activity.getString(R.string.learn_download_available), status.text.toString())
        assertEquals(View.GONE, progress.visibility)

        // A size of zero hides both status and button. A positive size shows them again, and the
        // button text is the size as FileSizeUtils.readableFileSize formats it.
        middleware.setDownloadSizeText(0)
        assertEquals(View.GONE to View.GONE, status.visibility to button.visibility)
        middleware.setDownloadSizeText(2048)
        assertEquals(View.VISIBLE to View.VISIBLE, status.visibility to button.visibility)
        assertEquals(com.elberex.core.utils.FileSizeUtils.readableFileSize(2048), button.text.toString())
    }

    /**
     * Presses a button on the most recent dialog. It then drains the main looper so that callbacks
     * posted by the click run before the next assertion.
     */
    private fun clickLatest(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun dialogsCallBackFromTheirButtons() {
        val heard = mutableListOf<Any>()
        // SD is 1 MiB and HD is 3 MiB. The list shows HD first, so clicking position 1 picks SD
        // and the callback receives false.
        middleware.showQualityChooseDialog(1024 * 1024, 3 * 1024 * 1024) { heard += it }
        val quality = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("HD, 3.0 MB", "SD, 1.0 MB"), (0..1).map { quality.listView.adapter.getItem(it) })
        quality.listView.performItemClick(null, 1, 1)
        middleware.downloadCancelDialog(5, "Sales") { heard += "cancel" }
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        middleware.removeTrainingDialog { heard += "remove" }
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        middleware.removeTrainingDialog { heard += "remove" }
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        middleware.downloadInQueueDialog { heard += it }
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        // The download dialog below runs after the network has been set to cellular.
        AppHost().network(NetworkCapabilities.TRANSPORT_CELLULAR)
        middleware.downloadDialog(5) { heard += "download" }
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        // Expected order: false comes from the quality list and "cancel" from the cancel dialog's
        // positive button. The first remove dialog, closed with its negative button, adds nothing,
        // while the second adds "remove". The queue dialog passes the pressed button's constant,
        // and the download dialog's positive button adds "download".
        assertEquals(listOf(false, "cancel", "remove", DialogInterface.BUTTON_NEGATIVE, "download"), heard)
    }
}
