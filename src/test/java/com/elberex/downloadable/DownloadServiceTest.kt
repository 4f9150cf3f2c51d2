/*
 * Drives the download service through its binder against a MockWebServer whose every response
 * holds as many bytes as the number in the requested file's name. Each test binds a fresh service,
 * inits it with the app context and the default TLS setup, and attaches two recorders. A listener
 * writes each callback into events, and a notification handler records ids. waitFor then pumps the
 * main looper until the expected event appears. The queue order, pause and resume, reload from
 * storage, content made of parts and the file-naming rule are checked in turn.
 */
package com.elberex.downloadable

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.elberex.attestation.data.beans.downloadable.TestDownloadable
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** A plain file to download, as the app's modules declare theirs. */
data class FileItem(override val id: Int, override val url: String?, override val size: Long) : Downloadable {
    override val type: String? get() = "file"
    override val innerContent: List<Downloadable>? get() = null
    override fun neededForSizeCalculation() = true
}

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val server = MockWebServer()
    /**
     * Callbacks in arrival order, e.g. "start 1", "progress 1 40", "complete 1"; the ordering
     * checks compare indexes in this list.
     */
    private val events = mutableListOf<String>()
    /**
     * Ids the notification handler was called with.
     */
    private val titled = mutableListOf<Int>()
    private val listener = object : ProgressListener {
        override fun onStart(downloadable: Downloadable) { events += "start ${downloadable.id}" }
        override fun onProgress(downloadable: Downloadable, progress: Int) { events += "progress ${downloadable.id} $progress" }
        override fun onComplete(downloadable: Downloadable) { events += "complete ${downloadable.id}" }
        override fun onStop(downloadable: Downloadable) { events += "stop ${downloadable.id}" }
        override fun onRemove(downloadable: Downloadable) { events += "remove ${downloadable.id}" }
        override fun onError(downloadable: Downloadable, throwable: Throwable) { events += "error ${downloadable.id}" }
    }

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The size comes from the last path segment up to its dot: /files/slow/20000.bin
                // gives 20000.
                val size = request.path!!.substringAfterLast("/").substringBefore(".").toInt()
                // Each body byte is its index cast to a byte, so the pattern repeats every 256
                // bytes.
                val response = MockResponse().setBody(Buffer().write(ByteArray(size) { it.toByte() }))
                // "slow" files come in 1 KB a 100 ms, so that they can be caught downloading.
                return if (request.path!!.contains("slow")) response.throttleBody(1024, 100, java.util.concurrent.TimeUnit.MILLISECONDS) else response
            }
        }
        // Started before item() asks it for URLs, which carry its port.
        server.start()
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * The declared size is read from the name as the server does, so it matches the body:
     * "slow/20000.bin" gives 20000.
     */
    private fun item(id: Int, name: String) = FileItem(id, server.url("/files/$name").toString(), name.substringAfterLast("/").substringBefore(".").toLong())

    /** Creates and binds the service as Android does, and inits its queue. */
    private fun bindService(): DownloadServiceBinder {
        // create() runs onCreate before onBind, in the order a system start would.
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        val binder = service.onBind(Intent()) as DownloadServiceBinder
        // The platform's default trust manager, from a factory initialised with no key store; init
        // takes it alongside the default SSL context.
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager
        binder.init(RuntimeEnvironment.getApplication(), SSLContext.getDefault(), trust)
        binder.addProgressListener(listener)
        binder.addNotificationHandler(NotificationHandler { titled += it.id; null })
        return binder
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 20 seconds, and the failure message lists the events seen so far.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out; events $events", System.currentTimeMillis() < end)
            // Callbacks posted to the main thread run only when the looper is idled, so each poll
            // pumps it; the sleep gives the network threads time to advance.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Files are expected under filesDir/downloads by the last path segment, so "slow/20000.bin"
     * lands at downloads/20000.bin.
     */
    private fun fileOf(name: String) = File(RuntimeEnvironment.getApplication().filesDir, "downloads/$name")

    @Test
    fun downloadsTheQueueOneAtATimeWithProgressAndNotifications() {
        val binder = bindService()
        val first = item(1, "3000.bin")
        val second = item(2, "2000.bin")
        binder.addDownloadable(first)
        binder.addDownloadable(second)
        // The second item is queued while nothing has started.
        assertEquals(DownloadStatus.IN_QUEUE, binder.getStatus(second))

        binder.start()
        // Both items are done once the second completes.
        waitFor { "complete 2" in events }

        assertEquals(listOf("start 1"), events.take(1))
        // One at a time: the second starts when the first completes, and no progress interleaves.
        assertTrue(events.indexOfLast { it.startsWith("progress 1") } < events.indexOf("start 2"))
        assertTrue(events.indexOf("start 2") < events.indexOfFirst { it.startsWith("progress 2") })
        // Each item reports 100 at its end.
        assertTrue("progress 1 100" in events && "progress 2 100" in events)
        // File lengths equal the server's bodies: 3000 and 2000 bytes.
        assertEquals(3000L, fileOf("3000.bin").length())
        assertEquals(2000L, fileOf("2000.bin").length())
        assertEquals(DownloadStatus.DOWNLOADED, binder.getStatus(first))
        // Finished items leave the queue.
        assertTrue(binder.getQueue().isEmpty())
        assertTrue(titled.containsAll(listOf(1, 2)))

        // Removing a downloaded item deletes its file and resets its status to NONE.
        binder.remove(first)
        waitFor { "remove 1" in events }
        assertFalse(fileOf("3000.bin").exists())
        assertEquals(DownloadStatus.NONE, binder.getStatus(first))
    }

    @Test
    fun pauseAndStartResumeTheCurrentDownload() {
        val binder = bindService()
        // Throttled to 1 KB each 100 ms, 20000 bytes take about two seconds, long enough to pause
        // midway.
        val slow = item(5, "slow/20000.bin")
        binder.addDownloadable(slow)
        binder.start()
        waitFor { events.any { it.startsWith("progress 5") } }
        // Pausing mid-transfer is reported as stop, not complete.
        binder.pause()
        waitFor { "stop 5" in events }
        assertEquals(DownloadStatus.PAUSED, binder.getStatus(slow))
        assertTrue(binder.isPaused())

        // start resumes at once: the status reads DOWNLOADING right after the call.
        binder.start()
        assertEquals(DownloadStatus.DOWNLOADING, binder.getStatus(slow))
        waitFor { "complete 5" in events }
        // The resumed file ends at the full 20000 bytes.
        assertEquals(20000L, fileOf("20000.bin").length())
    }

    @Test
    fun queueRulesOrderReloadDuplicatesAndUnknownRemoval() {
        val binder = bindService()
        // a and c are slow, so the head stays downloading while the queue is inspected.
        val (a, b, c) = listOf(item(1, "slow/30000.bin"), item(2, "200.bin"), item(3, "slow/40000.bin"))
        binder.addDownloadable(a)
        binder.addDownloadable(b)
        // Adding b twice leaves one b in the queue.
        binder.addDownloadable(b)
        binder.addDownloadable(c)
        assertEquals(listOf(a, b, c), binder.getQueue().toList())

        // downloadImmediately moves c to the head and starts it; a and b keep their order behind
        // it.
        binder.downloadImmediately(c)
        assertEquals(listOf(c, a, b), binder.getQueue().toList())
        assertEquals(DownloadStatus.DOWNLOADING, binder.getStatus(c))
        assertEquals(DownloadStatus.IN_QUEUE, binder.getStatus(a))

        // Removing an item that is not queued leaves the queue and the running download as they are.
        binder.remove(item(9, "9.bin"))
        assertEquals(listOf(c, a, b), binder.getQueue().toList())
        assertEquals(DownloadStatus.DOWNLOADING, binder.getStatus(c))
        // A running download does not count as paused.
        assertFalse(binder.isPaused())
        binder.pause()

        // A new service on the same database finds the queue in its stored order, head not started.
        val reloaded = bindService()
        assertEquals(listOf(c, a, b), reloaded.getQueue().toList())
        assertEquals(DownloadStatus.PAUSED, reloaded.getStatus(c))
        // An item never added reads NONE.
        assertEquals(DownloadStatus.NONE, reloaded.getStatus(item(9, "9.bin")))
    }

    @Test
    fun contentDownloadsAsItsParts() {
        val binder = bindService()
        // Content with id 7 carries two files, 71 and 72, whose names give sizes of 300 and 400
        // bytes.
        val test = TestDownloadable(7, 700, "Test", listOf(item(71, "300.png"), item(72, "400.png")), true)
        binder.addDownloadable(test)
        binder.start()
        // Completion is reported under the content's id, 7, not under its parts.
        waitFor { "complete 7" in events }
        assertTrue(fileOf("300.png").exists() && fileOf("400.png").exists())
        assertEquals(DownloadStatus.DOWNLOADED, binder.getStatus(test))
        // getActualProgress gives 100 once every part is in.
        assertEquals(100, binder.getActualProgress(test))
    }

    @Test
    fun simpleNamingRuleTakesTheLastPathSegment() {
        // The file name is everything after the last slash.
        val rule = SimpleNamingRule()
        assertEquals("c.pdf", rule.getFilenameFromDownloadable(FileItem(1, "a/b/c.pdf", 0)))
        assertEquals("plain", rule.getFilenameFromDownloadable(FileItem(1, "plain", 0)))
        // A trailing slash leaves an empty name.
        assertEquals("", rule.getFilenameFromDownloadable(FileItem(1, "a/", 0)))
        // A null url makes the rule throw NullPointerException rather than return a name.
        assertTrue(runCatching { rule.getFilenameFromDownloadable(FileItem(1, null, 0)) }.exceptionOrNull() is NullPointerException)
    }
}
