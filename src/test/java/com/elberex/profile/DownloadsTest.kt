/*
 * Checks the profile downloads list and its interactor against the AppHost test server. The first
 * test syncs configuration and a program, queues a training whose SD file is half on disk, then
 * opens the downloads screen. It follows that training's row through resume, removal and an HD
 * download, checking files, texts and image requests. The second test calls DownloadsInteractor
 * directly on hand-built component rows. It checks the description text for each status and
 * quality, then how the reported downloaded quality follows the files on disk and the service
 * queue.
 */
package com.elberex.profile

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.FileDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.DownloadStatus
import com.elberex.learn.data.db.training.TrainingVideoDownloadable
import com.elberex.learningprograms.services.LearningProgramsService
import com.elberex.profile.screens.downloads.DownloadsInteractor
import com.elberex.stubs.start.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val host = AppHost()
    private val assembly get() = BaseApp.getApplication().assembly
    private val connection get() = assembly.getInstance(DownloadServiceConnection::class.java)
    /**
     * Recreates the downloads folder on each read, so tests can write into it before any download
     * has made it.
     */
    private val files get() = File(host.app.filesDir, "downloads").apply { mkdirs() }

    @Before
    fun start() {
        host.start()
    }

    @After
    fun stop() = host.shutdown()

    private fun url(file: String) = host.server.baseUrl.replace("/api/", "/files/$file")

    /**
     * The SD file always gets a URL, while the HD file exists only when an HD size is given.
     */
    private fun video(id: Int, sd: Long, hd: Long?) =
        TrainingVideoDownloadable(id, ApiFile(url("v$id-sd.mp4"), sd), hd?.let { ApiFile(url("v$id-hd.mp4"), it) })

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listsTrainingsAndProgramsAndFollowsTheirDownloads() {
        runBlocking {
            assembly.getInstance(ConfigurationManager::class.java).update(1)
            assembly.getInstance(LearningProgramsService::class.java).sync(5)
        }
        // Half of the training's video came before the download was paused.
        File(files, "service-sd.mp4.part").writeBytes(ByteArray(3000))
        // The SD file is 6000 bytes, so the 3000-byte part is half of it. That gives 50 on the
        // bar, and "2.9 KB of 5.9 KB" from 3000/1024 and 6000/1024.
        val training = TrainingVideoDownloadable(21, ApiFile(url("service-sd.mp4"), 6000), ApiFile(url("service-hd.mp4"), 12000))
        val ahead = FileDownloadable(url("missing.zip"), 10, "zip")
        // The missing file is queued first, then the training, then the missing file is removed
        // again.
        connection.whenBound {
            it.addDownloadable(ahead)
            it.addDownloadable(training)
            it.remove(ahead)
        }
        val activity = host.open(Screens.PROFILE_DOWNLOADS, null).get()
        val list = activity.findViewById<RecyclerView>(R.id.downloads_list)
        assertTrue(host.idleUntil { list.childCount == 3 })
        // The row that the list shows now at the position.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        // host.texts lists each row's title followed by its description. An HD size of 12000 bytes
        // later reads as 11.7 KB.
        assertEquals(listOf("Customer service", "Paused, 2.9 KB of 5.9 KB", "First aid", "Download, 3.9 KB",
            "Sales basics", "Download, 13.7 KB"), host.texts(list))
        val bar = row(0).findViewById<ProgressBar>(R.id.download_progress_bar)
        assertEquals(50, bar.progress)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.download_progress_bar).visibility)

        fun tapAndWait(text: String) {
            row(0).performClick()
            assertTrue(text, host.idleUntil { text in host.texts(list) })
        }
        // A tap on the paused row resumes it until it reads as downloaded in SD.
        tapAndWait("Downloaded in SD, 5.9 KB")
        // Resumed, only the rest was fetched: the half on the device stays.
        assertTrue(File(files, "service-sd.mp4").readBytes().take(3000).all { it == 0.toByte() })
        // Tapping a downloaded row opens a dialog. Its positive button removes the file and the
        // row offers the download again.
        row(0).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { "Download, 5.9 KB" in host.texts(list) })
        row(0).performClick()
        // Position 1 of the quality list is HD, 12000 bytes, which reads as 11.7 KB.
        dialog().listView.performItemClick(null, 1, 1)
        assertTrue(host.idleUntil { "Downloaded in HD, 11.7 KB" in host.texts(list) })
        assertTrue(File(files, "service-hd.mp4").exists())
        // Each row's image was fetched once, however often the row changed.
        assertEquals(1, host.server.requestsOf("/files/service.png"))

        host.network(null)
        row(1).performClick()
        // With no network, tapping the second row shows "No internet connection" somewhere in the
        // window.
        assertTrue(host.idleUntil { "No internet connection" in host.texts(activity.window.decorView) })
    }

    @Test
    fun describesDownloadsByStatusAndQualityAndPicksTheQualityShown() {
        val interactor = DownloadsInteractor()
        // Builds one row's components, adding progress only when given, and lets the interactor
        // fill in the description. The result is null when no DescriptionComponent was added.
        fun text(downloadable: TrainingVideoDownloadable, status: DownloadStatus, progress: Float? = 50f): String? {
            val row = ComponentData()
            row += DownloadableComponent(downloadable)
            row += DownloadStatusComponent(status)
            progress?.let { row += ProgressComponent(it, 100f) }
            interactor.updateDownloadProgress(row)
            return (row.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        }
        val two = video(1, 1050, 2050)
        val one = video(2, 1050, null)
        assertEquals("Downloading 500 B of 1 KB", text(one, DownloadStatus.DOWNLOADING))
        assertEquals("Paused, 500 B of 1 KB", text(two, DownloadStatus.PAUSED))
        assertEquals("In queue, 1 KB", text(one, DownloadStatus.IN_QUEUE))
        assertEquals("Download, 1 KB", text(one, DownloadStatus.NONE, 0f))
        assertEquals("Downloaded, 1 KB", text(one, DownloadStatus.DOWNLOADED))
        assertEquals("Downloaded in SD, 1 KB", text(two, DownloadStatus.DOWNLOADED))
        // Without a progress component, a downloaded row gets no description at all.
        assertNull(text(two, DownloadStatus.DOWNLOADED, null))
        // Setting quality to "hd" switches the texts to the HD size and adds "in HD".
        two.quality = "hd"
        assertEquals("Downloading in HD 1,000 B of 2 KB", text(two, DownloadStatus.DOWNLOADING))
        assertEquals("Paused in HD, 1,000 B of 2 KB", text(two, DownloadStatus.PAUSED))
        assertEquals("Downloaded in HD, 2 KB", text(two, DownloadStatus.DOWNLOADED))

        // Binds the download service and waits for its binder, since the quality checks below also
        // look at the service queue.
        connection.whenBound {}
        assertTrue(host.idleUntil { connection.binder != null })
        val video = video(3, 100, 200)
        // No file: "sd". Only the HD file: "hd". Both files: "sd". With HD also queued in the
        // service: "hd".
        assertEquals("sd", interactor.getDownloadedQuality(video))
        File(files, "v3-hd.mp4").writeBytes(ByteArray(200))
        assertEquals("hd", interactor.getDownloadedQuality(video))
        File(files, "v3-sd.mp4").writeBytes(ByteArray(100))
        assertEquals("sd", interactor.getDownloadedQuality(video))
        connection.binder!!.addDownloadable(video.getForQuality("hd"))
        assertEquals("hd", interactor.getDownloadedQuality(video))
    }
}
