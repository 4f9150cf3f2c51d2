package com.elberex.learningprograms.screens.details

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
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
        host.idleUntil { activity.findViewById<TextView>(R.id.title).text.isNotEmpty() || title(activity) == "Nothing here" }
        return activity
    }

    private fun title(activity: Activity) = (activity as AppCompatActivity).supportActionBar!!.title

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun state(activity: Activity) = activity.findViewById<DownloadProgressView>(R.id.download_progress).state

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text.toString()

    /** Clicks the material at the position as the list's own row does. */
    private fun click(activity: Activity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val holder = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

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
        assertEquals("14%", text(activity, R.id.percent))
        assertEquals("1 of 7 materials completed", text(activity, R.id.description_percent))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lp_necessity).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lp_offline).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.success_indicator).visibility)
        assertEquals(State.NEED_DOWNLOAD, state(activity))
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)

        activity.findViewById<ElberexToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.favorite, 0)
        assertTrue(host.idleUntil { 5 in host.server.favoriteIds("learning_program") })

        val missing = open(99)
        assertTrue((missing as AppCompatActivity).supportActionBar!!.isShowing)
        assertEquals("Nothing here", title(missing))
    }

    @Test
    fun downloadsTheProgramThroughItsStates() {
        // A file the server lacks stays at the head of the queue, so the program waits behind it.
        val ahead = MaterialFile(1, host.server.baseUrl.replace("/api/", "/files/missing.zip"), 1500)
        BaseApp.getApplication().assembly.getInstance(DownloadServiceConnection::class.java).whenBound { it.addDownloadable(ahead) }
        val activity = open(5)
        val button = activity.findViewById<View>(R.id.download_container)
        button.performClick()
        host.idleUntil { ShadowDialog.getLatestDialog() != null }
        val qualities = dialog().listView
        assertEquals(2, qualities.adapter.count)
        qualities.performItemClick(null, 0, 0)
        assertEquals(State.IN_QUEUE, state(activity))
        button.performClick()
        host.idleUntil { message() == activity.getString(R.string.common_download_in_queue_alert_text) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { state(activity) == State.DOWNLOADED })
        val files = File(activity.filesDir, "downloads")
        assertTrue(File(files, "pitch-sd.mp4").exists())
        assertFalse(File(files, "pitch-hd.mp4").exists())

        button.performClick()
        host.idleUntil { message().contains("Sales basics") }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { state(activity) == State.NEED_DOWNLOAD })
        assertFalse(File(files, "pitch-sd.mp4").exists())

        host.network(NetworkCapabilities.TRANSPORT_CELLULAR)
        button.performClick()
        host.idleUntil { message() == activity.getString(R.string.profile_dialog_network_limited_message) }
        assertEquals(State.NEED_DOWNLOAD, state(activity))

        val unsupported = open(7)
        unsupported.findViewById<View>(R.id.download_container).performClick()
        val intent = started(unsupported)
        assertEquals(ACTION_PREFIX + "MATERIAL_NOT_AVAILABLE", intent.action)
        assertEquals("7", intent.getStringExtra("id"))
    }

    @Test
    fun opensMaterialsByTheirTypeAndKeepsTheRules() {
        val activity = open(5)
        click(activity, 0)
        assertTrue(started(activity).getStringExtra("url")!!.endsWith("/files/sales-welcome.zip"))
        click(activity, 1)
        assertEquals(ACTION_PREFIX + "SCORM", started(activity).action)
        click(activity, 2)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("53", started(activity).getStringExtra("test_id"))
        click(activity, 3)
        assertEquals("54", started(activity).getStringExtra("id"))
        click(activity, 4)
        assertTrue(started(activity).dataString!!.endsWith("/files/price-list.pdf"))
        click(activity, 5)
        assertEquals("video/*", started(activity).type)
        click(activity, 6)
        assertEquals("https://example.com/sales", started(activity).dataString)

        val sequential = open(7)
        click(sequential, 0)
        assertEquals(activity.getString(R.string.common_test_results_under_check_hint_text), message())
        click(sequential, 1)
        assertEquals(activity.getString(R.string.lj_this_material_is_not_available_yet_alert_hint_text), message())

        val finished = open(6)
        assertEquals("Passed", text(finished, R.id.success_indicator))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val sheet = BottomSheetBehavior.from(finished.findViewById<View>(R.id.rating_bar_container))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        finished.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        assertTrue(host.idleUntil { host.server.programOf(6).get("userRating").toString() == "4" })
        assertTrue(host.idleUntil { text(finished, R.id.lp_reviews) == "2 reviews" })
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        host.network(null)
        val offline = open(5)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.lp_offline).visibility)
        assertFalse(offline.findViewById<View>(R.id.lp_reviews).isEnabled)
        click(offline, 0)
        assertEquals(activity.getString(R.string.common_no_internet_connect_to_download_error_hint_text), message())
    }
}
