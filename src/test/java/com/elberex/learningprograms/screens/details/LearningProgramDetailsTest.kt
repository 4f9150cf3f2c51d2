/*
 * Exercises the learning program details screen end to end, using AppHost, which starts the app
 * against a local test server and is shut down after each test. Screens are opened through
 * host.open, and host.idleUntil polls until asynchronous loads settle. The tests then read views,
 * started intents, the latest dialog, and the server's recorded requests and stored data. They
 * cover rendering and favorites, the download flow, opening each material type and the rules that
 * gate it, HTML and SCORM materials writing progress to the database, and the longread reader with
 * its contents.
 */
package com.elberex.learningprograms.screens.details

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.services.FileDownloadable
import com.elberex.downloadable.AndroidFileHandler
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.screens.longread.LongreadScreenArguments
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.view.DownloadProgressView
import com.elberex.core.view.DownloadProgressView.State
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsAndroidRouter.Companion.ACTION_PREFIX
import com.elberex.learningprograms.data.beans.MaterialFile
import com.elberex.stubs.start.AppHost
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LearningProgramDetailsTest {
    private val host = AppHost()

    @Before
    fun start() {
        host.start()
    }

    @After
    fun stop() = host.shutdown()

    private fun open(id: Int): Activity {
        val activity = host.open(Screens.LEARNING_PROGRAM, LearningProgramDetailsArguments(id)).get()
        // The wait ends either when the title view has text or when the action bar shows the
        // empty-state title, so this one helper serves both found and missing programs. The wait's
        // result is not asserted here; callers assert what they need.
        host.idleUntil { activity.findViewById<TextView>(R.id.title).text.isNotEmpty() || title(activity) == "Nothing here" }
        return activity
    }

    private fun title(activity: Activity) = (activity as AppCompatActivity).supportActionBar!!.title

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun state(activity: Activity) = activity.findViewById<DownloadProgressView>(R.id.download_progress).state

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * If the latest dialog has no message view, the safe call yields null and toString gives the
     * string "null", so waits that compare against a message keep polling.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text.toString()

    /** The list's row at the position, bound as the list's own row is. */
    private fun row(list: RecyclerView, position: Int): View {
        // Creates and binds a fresh holder rather than looking up an attached child, so positions
        // outside the visible area work too. Clicks then go to that detached row's listeners.
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
        list.adapter!!.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun click(activity: Activity, position: Int) = row(activity.findViewById(R.id.list), position).performClick()

    /**
     * Fails unless some activity start is recorded within the wait, then takes that intent off the
     * queue so the next call reads the next start.
     */
    private fun started(activity: Activity): Intent {
        assertTrue(host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun showsTheProgramAndTogglesItsFavorite() {
        val activity = open(5)
        assertEquals("Sales basics", text(activity, R.id.title))
        assertEquals("You may earn 50 points", text(activity, R.id.lp_may_earn))
        assertEquals("3 reviews", text(activity, R.id.lp_reviews))
        assertEquals("Average score 4.3", text(activity, R.id.lp_average_score))
        assertEquals("0 of 50 points", text(activity, R.id.points_text))
        // The percent is the completed share of materials: 1 of 7 is about 14.3, shown as "14%".
        assertEquals("14%", text(activity, R.id.percent))
        assertEquals("1 of 7 materials completed", text(activity, R.id.description_percent))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lp_necessity).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lp_offline).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.success_indicator).visibility)
        assertEquals(State.NEED_DOWNLOAD, state(activity))
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        // The cover image arrives asynchronously, so the test waits for a bitmap drawable rather
        // than checking once.
        assertTrue(host.idleUntil { activity.findViewById<ImageView>(R.id.image).drawable is BitmapDrawable })

        activity.findViewById<ElberexToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.favorite, 0)
        // The favorite toggle is confirmed from the server's stored favorites for the
        // "learning_program" kind, not from the menu icon.
        assertTrue(host.idleUntil { 5 in host.server.favoriteIds("learning_program") })

        val missing = open(99)
        // For an unknown id the toolbar stays visible with the empty-state title.
        assertTrue((missing as AppCompatActivity).supportActionBar!!.isShowing)
        assertEquals("Nothing here", title(missing))
    }

    @Test
    fun downloadsTheProgramThroughItsStates() {
        // A file the server lacks stays at the head of the queue, so the program waits behind it.
        val ahead = MaterialFile(1, host.server.baseUrl.replace("/api/", "/files/missing.zip"), 1500)
        // whenBound runs the block once the download service connection is bound, putting the
        // missing file in the queue first.
        BaseApp.getApplication().assembly.getInstance(DownloadServiceConnection::class.java).whenBound { it.addDownloadable(ahead) }
        val activity = open(5)
        val button = activity.findViewById<View>(R.id.download_container)
        button.performClick()
        host.idleUntil { ShadowDialog.getLatestDialog() != null }
        val qualities = dialog().listView
        assertEquals(2, qualities.adapter.count)
        // The later file checks show that position 0 fetched only the SD file.
        qualities.performItemClick(null, 0, 0)
        assertEquals(State.IN_QUEUE, state(activity))
        // A tap while the program is queued brings up the in-queue alert. After its positive
        // button is pressed, the program reaches DOWNLOADED.
        button.performClick()
        host.idleUntil { message() == activity.getString(R.string.common_download_in_queue_alert_text) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { state(activity) == State.DOWNLOADED })
        val files = File(activity.filesDir, "downloads")
        assertTrue(File(files, "pitch-sd.mp4").exists())
        assertFalse(File(files, "pitch-hd.mp4").exists())

        // Tapping a downloaded program opens a dialog naming it. Confirming deletes the file and
        // returns the state to NEED_DOWNLOAD.
        button.performClick()
        host.idleUntil { message().contains("Sales basics") }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { state(activity) == State.NEED_DOWNLOAD })
        assertFalse(File(files, "pitch-sd.mp4").exists())

        // On a cellular network a tap shows the limited-network message, and the state does not
        // change.
        host.network(NetworkCapabilities.TRANSPORT_CELLULAR)
        button.performClick()
        host.idleUntil { message() == activity.getString(R.string.profile_dialog_network_limited_message) }
        assertEquals(State.NEED_DOWNLOAD, state(activity))

        val unsupported = open(7)
        // For program 7 the download tap starts an activity with action ACTION_PREFIX +
        // "MATERIAL_NOT_AVAILABLE" and the program id as a string extra.
        unsupported.findViewById<View>(R.id.download_container).performClick()
        val intent = started(unsupported)
        assertEquals(ACTION_PREFIX + "MATERIAL_NOT_AVAILABLE", intent.action)
        assertEquals("7", intent.getStringExtra("id"))
    }

    @Test
    fun opensMaterialsByTheirTypeAndKeepsTheRules() {
        val activity = open(5)
        // The material at position 2 asks for confirmation first. Its positive button starts the
        // test screen with test_id "53".
        click(activity, 2)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("53", started(activity).getStringExtra("test_id"))
        click(activity, 4)
        assertTrue(started(activity).dataString!!.endsWith("/files/price-list.pdf"))
        click(activity, 5)
        assertEquals("video/*", started(activity).type)
        click(activity, 6)
        assertEquals("https://example.com/sales", started(activity).dataString)

        val sequential = open(7)
        // In program 7 the first material shows the under-check hint and the second shows the
        // not-yet-available alert, instead of opening.
        click(sequential, 0)
        assertEquals(activity.getString(R.string.common_test_results_under_check_hint_text), message())
        click(sequential, 1)
        assertEquals(activity.getString(R.string.lj_this_material_is_not_available_yet_alert_hint_text), message())

        val finished = open(6)
        assertEquals("Passed", text(finished, R.id.success_indicator))
        // Advances the main looper's clock by 400 ms before checking the rating sheet, which is
        // expected to be expanded by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val sheet = BottomSheetBehavior.from(finished.findViewById<View>(R.id.rating_bar_container))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // Setting a rating of 4 is expected to reach the server as userRating. The review count
        // then reads "2 reviews" and the sheet is hidden.
        finished.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        assertTrue(host.idleUntil { host.server.programOf(6).get("userRating").toString() == "4" })
        assertTrue(host.idleUntil { text(finished, R.id.lp_reviews) == "2 reviews" })
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        // With no network, the offline badge shows, reviews cannot be tapped, and opening a
        // material reports the no-connection error.
        host.network(null)
        val offline = open(5)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.lp_offline).visibility)
        assertFalse(offline.findViewById<View>(R.id.lp_reviews).isEnabled)
        click(offline, 0)
        assertEquals(activity.getString(R.string.common_no_internet_connect_to_download_error_hint_text), message())
    }

    @Test
    fun opensHtmlAndScormMaterialsThatStoreTheirStatistic() {
        val database = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
        val files = host.server.baseUrl.replace("/api/", "/files/")
        val activity = open(5)
        // Resets material 51's progress so that the finish observed below comes from this opening.
        database.updateStatistic(51) { it.progress = 0f }
        click(activity, 0)
        val html = shadowOf(activity.findViewById<WebView>(R.id.web_layout))
        assertTrue(host.idleUntil { html.lastLoadedUrl == files + "sales-welcome/index.html" })
        assertEquals("Welcome", title(activity))
        assertTrue(host.idleUntil { database.getMaterial(51)!!.isFinished })
        activity.onBackPressed()
        // After going back, the details screen is expected with its action bar hidden.
        assertFalse((activity as AppCompatActivity).supportActionBar!!.isShowing)

        // The longread opens as the program is fetched again: that fetch, held by the server till then, leaves its title.
        val fetches = host.server.requestsOf("/api/learning-programs/5")
        // The program's screen: its layout, then the progress that shows while it is fetched.
        val program = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        synchronized(host.server) {
            shadowOf(Looper.getMainLooper()).idle()
            click(activity, 3)
        }
        assertTrue(host.idleUntil {
            // Both conditions are needed. A higher request count alone could pass before the reply
            // is applied, so the wait also requires the progress child, at index 1, to be GONE
            // again.
            host.server.requestsOf("/api/learning-programs/5") > fetches && program.getChildAt(1).visibility == View.GONE
        })
        assertEquals("Sales handbook", title(activity))
        activity.onBackPressed()

        // Position 1 is the SCORM package, which loads in a WebView with JavaScript and file
        // access turned on.
        click(activity, 1)
        assertTrue(host.idleUntil { activity.findViewById<WebView>(R.id.web_layout) != null })
        val web = activity.findViewById<WebView>(R.id.web_layout)
        assertTrue(web.settings.javaScriptEnabled && web.settings.allowFileAccess)
        // The package's scripts may not read other files or send them to other origins.
        assertFalse(web.settings.allowFileAccessFromFileURLs || web.settings.allowUniversalAccessFromFileURLs)
        assertTrue(host.idleUntil { shadowOf(web).lastLoadedUrl == files + "sales-negotiation/index.html" })
        // The bridge registered as "appInterface" starts with an empty JSON object. A posted
        // message's data field becomes the stored message, and a completed lesson_status marks
        // material 52 finished.
        val bridge = shadowOf(web).getJavascriptInterface("appInterface") as ScormAndroidView.WebAppInterface
        assertEquals("{}", bridge.getMessage())
        bridge.postMessage("""{"data":{"lesson_status":"completed"}}""")
        assertEquals("""{"lesson_status":"completed"}""", bridge.getMessage())
        assertTrue(host.idleUntil { database.getMaterial(52)!!.isFinished })
        // Back does not leave at once: it loads the package's finish script, and only the bridge's
        // onFinish closes the web screen.
        activity.onBackPressed()
        assertEquals("javascript:ssla.finish()", shadowOf(web).lastLoadedUrl)
        bridge.onFinish()
        assertTrue(host.idleUntil { activity.findViewById<View>(R.id.web_layout) == null })

        // Downloaded, the package opens from its unpacked zip; missing, the screen goes back.
        val zip = AndroidFileHandler.fileOf(activity, FileDownloadable(files + "sales-welcome.zip", 0, ""))
        zip.parentFile!!.mkdirs()
        URL(files + "sales-welcome.zip").openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
        val local = host.open(Screens.HTML, HtmlArguments(files + "sales-welcome.zip", "Welcome", {}, DownloadStatus.DOWNLOADED)).get()
        val index = File(zip.parentFile, "sales-welcome/index.html")
        // The HTML screen unpacks the zip into a folder beside it and loads its index.html by file
        // URL.
        assertTrue(host.idleUntil { shadowOf(local.findViewById<WebView>(R.id.web_layout)).lastLoadedUrl == "file://$index" })
        assertTrue(index.readText().contains("Welcome to the sales team"))
        // No zip exists locally for this URL, so the screen opened as downloaded finishes.
        val missing = host.open(Screens.HTML, HtmlArguments(files + "safety-intro.zip", null, {}, DownloadStatus.DOWNLOADED)).get()
        assertTrue(host.idleUntil { missing.isFinishing })
    }

    @Test
    fun readsTheLongreadAndMovesThroughItsContents() {
        val activity = open(5)
        // Position 3 is the longread, which shows three pages in the list.
        click(activity, 3)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertTrue(host.idleUntil { list.adapter!!.itemCount == 3 })
        assertEquals("Sales handbook", title(activity))
        val image = File(activity.filesDir, "longread/handbook-1.png")
        row(list, 0).findViewById<View>(R.id.image).performClick()
        // Tapping a page image starts a viewer with the path of the page file saved under the
        // app's longread folder.
        assertEquals(image.path, started(activity).getStringExtra("url"))
        // Moving past the first page reports 100 percent for it to the server's stored longread.
        row(list, 0).findViewById<View>(R.id.page_next).performClick()
        val longread = { host.server.longreadOf(54) }
        assertTrue(host.idleUntil { longread().getAsJsonArray("pages")[0].asJsonObject.get("percent")?.asInt == 100 })

        // The first page read unlocks the second only; the chosen page returns to the longread.
        shadowOf(Looper.getMainLooper()).idle()
        // The pages menu replaces the list with a contents list of three sections.
        shadowOf(activity).clickMenuItem(R.id.pages)
        val sections = activity.findViewById<RecyclerView>(R.id.list)
        assertTrue(host.idleUntil { sections.adapter!!.itemCount == 3 })
        val marks = { id: Int -> (0..2).map { row(sections, it).findViewById<View>(id).visibility == View.VISIBLE } }
        assertEquals(listOf(true, false, false), marks(R.id.section_read))
        assertEquals(listOf(false, false, true), marks(R.id.section_lock))
        // The locked third section does not open, so the title stays "Contents". Choosing the
        // first section returns to the longread.
        row(sections, 2).performClick()
        assertEquals("Contents", title(activity))
        row(sections, 0).performClick()
        assertEquals("Sales handbook", title(activity))

        // Going back deletes the page files and keeps the furthest page and the duration.
        activity.onBackPressed()
        assertFalse(image.exists())
        // The furthest page reached, "p2", and a duration are written to the server after leaving.
        assertTrue(host.idleUntil { longread().get("last_page")?.asString == "p2" && longread().has("duration") })

        val arguments = LongreadScreenArguments(54, "Sales handbook", DownloadStatus.DOWNLOADED)
        // Opened with DOWNLOADED status, the longread keeps its page files when the user goes
        // back.
        val downloaded = host.open(Screens.LONGREAD, arguments).get()
        assertTrue(host.idleUntil { downloaded.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 3 })
        downloaded.onBackPressed()
        assertTrue(image.exists())
        val finished = host.open(Screens.LONGREAD, arguments).get()
        val pages = finished.findViewById<RecyclerView>(R.id.list)
        assertTrue(host.idleUntil { pages.adapter!!.itemCount == 3 })
        // On the last page the next button reads "Finish", and pressing it closes the screen.
        val finish = row(pages, 2).findViewById<Button>(R.id.page_next)
        assertEquals("Finish", finish.text)
        finish.performClick()
        assertTrue(finished.isFinishing)
    }
}
