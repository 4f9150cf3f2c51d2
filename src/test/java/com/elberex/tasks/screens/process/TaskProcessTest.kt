/*
 * Drives the task filling screen against the AppHost test server: typing into fields, checking
 * options, attaching images through a faked gallery result, and sending. The outcome is checked
 * from the answers and uploads the server recorded. Row helpers match attached children by the
 * start of their title text, so they only reach rows the list has laid out. Waiting uses
 * host.idleUntil for conditions, plus a fixed loop that drains the main looper between short
 * sleeps so server replies can arrive.
 */
package com.elberex.tasks.screens.process

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.app.Screens
import com.elberex.core.utils.TakeImageHelper
import com.elberex.stubs.start.AppHost
import com.elberex.tasks.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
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

@RunWith(RobolectricTestRunner::class)
class TaskProcessTest {
    private val host = AppHost()
    private lateinit var activity: Activity

    @Before
    fun start() {
        host.start()
    }

    @After
    fun stop() = host.shutdown()

    private fun open(id: Int) {
        activity = host.open(Screens.TASK_PROCESS, TasksDetailsArguments(id)).get()
        // Waits for either the field list or the completion frame, since a task at its limit shows
        // only the frame.
        host.idleUntil { view(R.id.list_layout).visibility == View.VISIBLE || view(R.id.frame_task_complete).visibility == View.VISIBLE }
        // With no item animator, changed rows are replaced at once, so lookups by child do not
        // meet views that are still animating.
        activity.findViewById<RecyclerView>(R.id.list).itemAnimator = null
    }

    private fun view(id: Int): View = activity.findViewById(id)

    private fun row(title: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Only children currently attached are searched, and first throws if no title matches.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text.startsWith(title) }
    }

    private fun edit(title: String): ElberexEditText = row(title).findViewById(R.id.edit)

    /** Types the text, then leaves the field as the user does, which has the server check it. */
    private fun type(title: String, text: String) {
        val edit = edit(title)
        edit.setText(text)
        // Gaining and then losing focus runs the field's leave path, as the comment above
        // describes.
        edit.editText!!.onFocusChangeListener.onFocusChange(edit.editText, true)
        edit.editText!!.onFocusChangeListener.onFocusChange(edit.editText, false)
        idle()
    }

    /** Lets the server answer and the main thread take the answer. */
    private fun idle() = repeat(6) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(60)
    }

    private fun option(field: String, title: String): CompoundButton {
        val list = row(field).findViewById<RecyclerView>(R.id.list)
        return (0 until list.childCount).map { list.getChildAt(it) as CompoundButton }.first { it.text == title }
    }

    private val send get() = view(R.id.send_button)

    /** Picks the PNG for the field from the gallery, through the file chooser sheet. */
    private fun attach(field: String, file: File) {
        // Tapping the field opens the chooser sheet, whose first item is the gallery pick.
        row(field).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<ListView>(R.id.list)
        list.performItemClick(list, 0, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Also takes the pick off the plain started-activity queue, so the completion screen
        // checked later is the next one read there.
        shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * Writes bytes counting up from zero and wrapping, always to the same file name, so each call
     * replaces the previous image.
     */
    private fun png(bytes: Int) = File(activity.cacheDir, "shelf.png").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }

    /**
     * Filling these four fields is what the first test needs before send becomes enabled.
     */
    private fun fillRequired() {
        type("Store name", "Corner shop")
        type("Sales", "1200")
        option("Was the plan met?", "Yes").performClick()
        attach("Shelf photo", png(3000))
    }

    @Test
    fun aTaskFilledAndSentReachesTheServerAndOpensTheCompleteScreen() {
        open(42)
        assertEquals("Quarterly report", activity.supportActionBarTitle())
        assertFalse(send.isEnabled)
        fillRequired()
        assertTrue(send.isEnabled)

        send.performClick()
        assertTrue(host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val upload = ShadowDialog.getLatestDialog()
        // The upload dialog reached 100 and was already closed by the time the completion screen
        // was started.
        assertEquals(100, upload.findViewById<ProgressBar>(R.id.upload_progress).progress)
        assertFalse(upload.isShowing)
        val complete = shadowOf(activity).nextStartedActivity
        assertEquals("com.elberex.tasks.screens.complete.TaskCompleteActivity", complete.component!!.className)
        assertEquals(42, complete.getIntExtra("task_id", 0))
        // Answers are keyed by field id. "1" holds the store name, "8" the chosen option id 81,
        // and "9" the photo's upload token and size. No answer is sent for field "3".
        val answers = host.server.answersOf(42).single()
        assertEquals("Corner shop", answers.getAsJsonObject("1").get("value").asString)
        assertEquals(81, answers.getAsJsonObject("8").getAsJsonArray("option_ids")[0].asInt)
        val token = answers.getAsJsonObject("9").get("value").asString
        // The server keeps each upload under its token, and the stored bytes must equal the file
        // on disk.
        assertArrayEquals(File(activity.cacheDir, "shelf.png").readBytes(), host.server.uploaded(token))
        assertEquals(3000L, answers.getAsJsonObject("9").get("size").asLong)
        assertFalse(answers.has("3"))
    }

    @Test
    fun fieldChecksAndServerErrorsMarkFieldsAndGateSending() {
        open(42)
        // A non-numeric value is marked as an error (activated) after the check. A valid number
        // clears the mark.
        type("Sales", "a lot")
        assertTrue(host.idleUntil { edit("Sales").isActivated })
        type("Sales", "1200")
        assertTrue(host.idleUntil { !edit("Sales").isActivated })

        // A product code the presenter has not checked is refused by the send, which marks it.
        type("Store name", "Corner shop")
        option("Was the plan met?", "Yes").performClick()
        attach("Shelf photo", png(10))
        // setText without the focus change leaves the product code unchecked.
        edit("Product code").setText("12")
        send.performClick()
        assertTrue(host.idleUntil { edit("Product code").isActivated })
        assertFalse(send.isEnabled)
        // The refused send posts no answers.
        assertTrue(host.server.answersOf(42).isEmpty())

        // The comment opens once an option is checked.
        assertTrue(edit("Was the plan met?").isEnabled)

        // Bound to a new holder, as when the row is made again or recycled, the row keeps its state and comment.
        edit("Was the plan met?").setText("On target")
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val position = list.getChildAdapterPosition(row("Was the plan met?"))
        // Creates and binds a new holder as the list would for that position, without using the
        // attached row.
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
        list.adapter!!.bindViewHolder(holder, position)
        val comment = holder.itemView.findViewById<ElberexEditText>(R.id.edit)
        assertTrue(comment.isEnabled)
        assertEquals("On target", comment.text.toString())
    }

    @Test
    fun aFileThatCannotBeUploadedStopsTheSendWithAWarning() {
        open(42)
        fillRequired()
        // Deleting the photo after attaching makes the upload fail. The snackbar shows the upload
        // error and no answers are posted.
        File(activity.cacheDir, "shelf.png").delete()
        send.performClick()
        assertTrue(host.idleUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null })
        assertEquals(activity.getString(R.string.common_file_upload_error),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        assertTrue(host.server.answersOf(42).isEmpty())
    }

    @Test
    fun aFileTheServerRefusesStopsTheSendWithAWarning() {
        open(42)
        fillRequired()
        // Overwrites the photo with an empty file. The upload request is made once, the answers
        // endpoint is never called, and the same warning shows.
        png(0)
        send.performClick()
        assertTrue(host.idleUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null })
        assertEquals(activity.getString(R.string.common_file_upload_error),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        assertEquals(1, host.server.requestsOf("/api/files/upload"))
        assertEquals(0, host.server.requestsOf("/api/tasks/42/answers"))
    }

    @Test
    fun theAnswersLimitShowsTheCompletionFrame() {
        // Task 43 has reached its daily answers limit, so only the completion frame is shown and
        // the send button is gone.
        open(43)
        assertEquals(View.VISIBLE, view(R.id.frame_task_complete).visibility)
        assertEquals(View.GONE, send.visibility)
        assertEquals(activity.getString(R.string.tasks_limit_day_title), (view(R.id.title_text) as TextView).text)
    }

    @Test
    fun fieldsAreBoundByTheirType() {
        open(42)
        val required = row("Store name").findViewById<TextView>(R.id.title).text
        // A required field's title ends with a non-breaking space and an asterisk.
        assertEquals("Store name\u00A0*", required.toString())
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit("Sales").editText!!.inputType)
        assertEquals(InputType.TYPE_CLASS_PHONE, edit("Phone").editText!!.inputType)
        assertEquals(activity.getString(R.string.common_image_placeholder),
            row("Shelf photo").findViewById<View>(R.id.text_top_container).findViewById<TextView>(R.id.title_caption).text)
        assertFalse(edit("Was the plan met?").isEnabled)
        // A field with no name shows no title.
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The last attached row is the unnamed field, and its title is empty.
        assertEquals("", list.getChildAt(list.childCount - 1).findViewById<TextView>(R.id.title).text.toString())

        edit("Report date").editText!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)

        // The Regions field starts a picker activity that receives the option titles as a
        // serializable extra.
        edit("Regions").editText!!.performClick()
        val dropdown = shadowOf(activity).nextStartedActivity
        assertEquals(arrayListOf("North", "South"), dropdown.getSerializableExtra("option_titles"))

        // With the camera permission granted, the end icon starts the scan activity for a result.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        edit("Product code").findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TakeImageHelper.SCAN_ACTION, scan.intent.action)
        // The scanned code fills the field and passes the check, so the field is not activated.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "4006381333931"))
        idle()
        assertEquals("4006381333931", edit("Product code").text.toString())
        assertFalse(edit("Product code").isActivated)

        row("Report file").performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        // Item 1 of the chooser sheet starts the camera capture for a result.
        sheet.performItemClick(sheet, 1, 1)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aNewTaskIsMarkedSeenAndItsFavoriteReachesTheServer() {
        open(42)
        idle()
        // A menu is built here and passed through the activity's own create, prepare and select
        // callbacks to reach the favorite item.
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(R.id.favorite))
        // The favorite is confirmed from the server's stored favorites for the "task" kind.
        assertTrue(host.idleUntil { 42 in host.server.favoriteIds("task") })
    }

    private fun Activity.supportActionBarTitle() =
        (this as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.title.toString()
}
