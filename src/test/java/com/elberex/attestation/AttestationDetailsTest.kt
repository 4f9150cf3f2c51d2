/*
 * Drives the test and interview details screens in Robolectric against AppHost and its local
 * server. The tests check what the screens show, which buttons appear, where Start leads and how
 * the content download button changes state. Each test starts the host on Wi-Fi and loads the
 * configuration first. The open helper waits for the title and then idles half a second more, so
 * later work lands. The network, the conference provider and strict mode are switched mid-test to
 * steer Start. The last test maps a JSON DTO straight into test and interview objects.
 */
package com.elberex.attestation

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.tests.Test as AttestationTest
import com.elberex.attestation.data.dto.tests.AttestationItemDTO
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.beans.downloadable.TestDownloadable
import com.elberex.attestation.screens.interviews.details.InterviewDetailsArguments
import com.elberex.attestation.screens.interviews.details.InterviewDetailsInteractor
import com.elberex.attestation.screens.tests.details.TestDetailsArguments
import com.elberex.conference_api.VideoConference
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.AppSettings
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.data.common.TestSettings
import com.elberex.core.data.common.dto.TestSettingDto
import com.elberex.core.services.FileDownloadable
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexButton
import com.elberex.downloadable.DownloadStatus
import com.elberex.stubs.start.AppHost
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AttestationDetailsTest {
    private val host = AppHost()
    private val app get() = host.app
    /**
     * A getter, so the assembly is looked up when used, after start has run, not when the test
     * object is built.
     */
    private val assembly get() = BaseApp.getApplication().assembly

    @Before
    fun start() {
        host.start()
        host.network(NetworkCapabilities.TRANSPORT_WIFI)
        // The company's configuration, which the launcher fetches in the background, is there before a screen opens.
        kotlinx.coroutines.runBlocking {
            // runBlocking returns only after update ends, so the configuration is in place before
            // any test body runs.
            assembly.getInstance(com.elberex.core.services.configuration.ConfigurationManager::class.java).update(1)
        }
    }

    @After
    fun stop() = host.shutdown()

    private fun open(screen: String, arguments: com.elberex.screens.ScreenArguments): Activity {
        val activity = host.open(screen, arguments).get()
        // The screen counts as loaded once its title text is non-empty, which is waited for rather
        // than guessed with a delay.
        host.idleUntil { activity.findViewById<TextView>(R.id.title).text.isNotEmpty() }
        settle()
        return activity
    }

    private fun settle() {
        // Idles the host for 500 ms of wall-clock time; queued work runs meanwhile instead of the
        // thread sleeping.
        val end = System.currentTimeMillis() + 500
        host.idleUntil { System.currentTimeMillis() > end }
    }

    private fun texts(activity: Activity) = host.texts(activity.findViewById(android.R.id.content))

    private fun visibility(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call sees only starts
     * since the last one; null means nothing started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Null when no snackbar is on screen.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Rebinds VideoConferenceProvider in the assembly so the conference reads as running or not;
     * the tests call it before opening a screen.
     */
    private fun conference(running: Boolean) = assembly.bindInstance(VideoConferenceProvider::class.java,
        object : VideoConferenceProvider() {
            override fun getVideoConference() = VideoConference(running)
        })

    /**
     * Presses a button of the newest AlertDialog, for example BUTTON_POSITIVE, then settles so the
     * work it starts can run.
     */
    private fun clickLatestDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    @Test
    fun testDetailsShowTheSyncedTestAndClearItsFlags() {
        val activity = open(Screens.TEST_DETAILS, TestDetailsArguments(7))
        // Test 7's header, counts, attempt, description, certificate date and the three button
        // labels, in view order.
        assertEquals(listOf("Basic level", "Safety at work", "2 questions", "20 minutes", "Attempt 1 of 3",
            "The rules of safe work on the site.", "Certificate",
            "Received on " + ElberexTimeHandler().convertLongToDateString(1700000000),
            "Download content", "Start", "Results"), texts(activity))
        // After the screen opens, the stored test has both its new and checked flags cleared.
        val stored = assembly.getInstance(TestProvider::class.java).getObject(7)
        assertFalse(stored.isNew)
        assertFalse(stored.isChecked)
        // Reads the server's attestation list over a plain HTTP call, to prove the cleared flag
        // reached the server and not only the local store.
        val served = OkHttpClient().newCall(Request.Builder().url(host.server.baseUrl + "attestation").build()).execute()
            .use { JsonParser.parseString(it.body()!!.string()) }.asJsonObject.getAsJsonObject("success")
            .getAsJsonArray("tests").map { it.asJsonObject }.first { it.get("id").asInt == 7 }
        assertEquals(0, served.get("is_new").asInt)

        // The server holds test 7 as a favorite: the bookmark shows it at open.
        val favorites = assembly.getInstance(FavoritesService::class.java)
        val bar = activity.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar)
        // createdFromResId names the drawable the menu icon came from; the active bookmark shows
        // the favorite state was read at open.
        assertEquals(R.drawable.ic_bookmark_active, shadowOf(bar.menu.findItem(R.id.favorite).icon).createdFromResId)
        shadowOf(activity).clickMenuItem(R.id.favorite)
        // idleUntil returns whether its condition came true, so assertTrue fails if the removal
        // never reaches both the service and the server.
        assertTrue(host.idleUntil { !favorites.isFavorite(7, "test") && 7 !in host.server.favoriteIds("test") })
        shadowOf(activity).clickMenuItem(R.id.favorite)
        assertTrue(host.idleUntil { favorites.isFavorite(7, "test") })
        // The first message makes way for this one, which then shows.
        assertTrue(host.idleUntil { snackbar(activity) == app.getString(R.string.common_favorite_added) })
    }

    @Test
    fun buttonsFollowTheLevelTheAttemptsAndTheCheck() {
        // Test 8: Start keeps its space but is invisible, while details and download are gone.
        val locked = open(Screens.TEST_DETAILS, TestDetailsArguments(8))
        assertEquals(View.INVISIBLE, visibility(locked, R.id.button_start))
        assertEquals(View.GONE, visibility(locked, R.id.button_details))
        assertEquals(View.GONE, visibility(locked, R.id.download_content))

        // Test 9: Start and details are gone and the results-checking view shows instead.
        val usedUp = open(Screens.TEST_DETAILS, TestDetailsArguments(9))
        assertEquals(View.GONE, visibility(usedUp, R.id.button_start))
        assertEquals(View.GONE, visibility(usedUp, R.id.button_details))
        assertEquals(View.VISIBLE, visibility(usedUp, R.id.results_checking))
        assertEquals(View.GONE, visibility(usedUp, R.id.download_content))
    }

    @Test
    fun startingATestFollowsTheConferenceTheNetworkAndStrictMode() {
        conference(true)
        val blocked = open(Screens.TEST_DETAILS, TestDetailsArguments(7))
        // While a conference runs, Start opens nothing; the snackbar is checked only after
        // settling.
        blocked.findViewById<View>(R.id.button_start).performClick()
        assertNull(started(blocked))
        settle()
        assertEquals(app.getString(R.string.common_unable_to_open_zoom_meeting_in_progress_toast), snackbar(blocked))

        conference(false)
        val online = open(Screens.TEST_DETAILS, TestDetailsArguments(7))
        online.findViewById<View>(R.id.button_start).performClick()
        val intent = started(online)
        // With no conference, Start opens the test process screen and passes the id 7 as EXTRA_ID.
        assertEquals(AttestationAndroidRouter.TEST_PROCESS, intent.component!!.className)
        assertEquals(7, intent.getIntExtra(AttestationAndroidRouter.EXTRA_ID, 0))

        // With no network, Start shows an alert dialog instead of a screen; its title is checked,
        // not its buttons.
        host.network(null)
        online.findViewById<View>(R.id.button_start).performClick()
        assertNull(started(online))
        assertEquals(app.getString(R.string.tests_test_imgs_in_test_alert_text),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.title)!!.text)

        host.network(NetworkCapabilities.TRANSPORT_WIFI)
        // commit writes synchronously, so the screen opened next already reads strict mode as on.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(AppSettings.TEST_STRICT_MODE, true).commit()
        val strict = open(Screens.TEST_DETAILS, TestDetailsArguments(7))
        strict.findViewById<View>(R.id.button_start).performClick()
        // In strict mode Start routes to the alert screen rather than straight to the test.
        assertEquals(AttestationAndroidRouter.TEST_PROCESS_ALERT, started(strict).component!!.className)
    }

    @Test
    fun contentDownloadButtonGoesThroughItsStates() {
        val activity = open(Screens.TEST_DETAILS, TestDetailsArguments(7))
        val button = activity.findViewById<ElberexButton>(R.id.download_content)
        val connection = assembly.getInstance(DownloadServiceConnection::class.java)
        // A download item for test 7, fed to the connection by hand to drive the button without a
        // real transfer.
        val content = TestDownloadable(7, 0, "", null, true)
        connection.onStart(content)
        connection.onProgress(content, 40)
        // After start and a progress of 40, the button offers pause and shows 40 as its progress;
        // stop restores the download label.
        assertEquals(app.getString(R.string.tests_content_dwnld_pause_button), button.text)
        assertEquals(40, button.progress)
        connection.onStop(content)
        assertEquals(app.getString(R.string.tests_content_download_button), button.text)

        // On cellular the click asks for confirmation; confirmed, the download ends with both
        // content files non-empty under filesDir/downloads.
        host.network(NetworkCapabilities.TRANSPORT_CELLULAR)
        button.performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(host.idleUntil { button.text == app.getString(R.string.common_downloaded_push_text) })
        val files = listOf("q-101.png", "a-102.png").map { File(app.filesDir, "downloads/$it") }
        assertTrue(files.all { it.length() > 0 })

        host.network(null)
        // With the content downloaded, Start opens the test even with no network.
        activity.findViewById<View>(R.id.button_start).performClick()
        assertEquals(AttestationAndroidRouter.TEST_PROCESS, started(activity).component!!.className)

        host.network(NetworkCapabilities.TRANSPORT_WIFI)
        // Clicking the downloaded button and confirming deletes the files and restores the
        // download label straight away.
        button.performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.tests_content_download_button), button.text)
        assertTrue(host.idleUntil { files.none { it.exists() } })

        // Queued first, this file keeps the content download waiting, so the button shows the
        // queue status; the next click and confirmation end with the content downloaded.
        val apk = FileDownloadable(host.server.baseUrl.replace("/api/", "/files/elberex-9.5.0.apk"), 48000, "apk")
        connection.whenBound { it.addDownloadable(apk) }
        button.performClick()
        assertEquals(app.getString(R.string.common_download_status_queue), button.text)
        button.performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(host.idleUntil { button.text == app.getString(R.string.common_downloaded_push_text) })
    }

    @Test
    fun interviewDetailsShowTheSyncedInterview() {
        val activity = open(Screens.INTERVIEW_DETAILS, InterviewDetailsArguments(3))
        assertEquals(listOf("Newcomers", "Onboarding survey", "Available", "2 questions",
            "Tell us about your first week.", "Download content", "Start"), texts(activity))
        // Unlike test 7, interview 3 is still held by the new-items provider after its screen
        // opens.
        assertTrue(assembly.getInstance(AttestationIsNewProvider::class.java).hasInterview(3))
        activity.findViewById<View>(R.id.button_start).performClick()
        val intent = started(activity)
        assertEquals(AttestationAndroidRouter.INTERVIEW_PROCESS, intent.component!!.className)
        assertEquals(3, intent.getIntExtra(AttestationAndroidRouter.EXTRA_ID, 0))

        val completed = open(Screens.INTERVIEW_DETAILS, InterviewDetailsArguments(4))
        // Interview 4 shows the completed status and, with nothing downloaded, no download button.
        assertEquals(app.getString(R.string.tests_interview_completed_text), completed.findViewById<TextView>(R.id.status).text)
        assertEquals(View.GONE, visibility(completed, R.id.download_content))

        // Its content downloaded, the completed interview offers it for deletion, and once deleted, no download.
        val interviews = assembly.getInstance(InterviewDetailsInteractor::class.java)
        interviews.download(4)
        // The download is driven through the interactor, not the screen, and waited on until its
        // status reads DOWNLOADED.
        assertTrue(host.idleUntil { interviews.getContentDownloadStatus(4) == DownloadStatus.DOWNLOADED })
        val downloaded = open(Screens.INTERVIEW_DETAILS, InterviewDetailsArguments(4))
        assertEquals(View.VISIBLE, visibility(downloaded, R.id.download_content))
        downloaded.findViewById<View>(R.id.download_content).performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        // Confirming the deletion hides the button at once.
        assertEquals(View.GONE, visibility(downloaded, R.id.download_content))
    }

    @Test
    fun dtosMapToTestsAndInterviews() {
        val dto = Gson().fromJson("""{"id": 5, "name": "A", "turns_count": 2, "time_limit": 3, "is_new": 2,
            "is_checked": 1, "scores": 2, "scores_for_open_question": 5, "custom_settings": {"allow_see_details": false},
            "questions": [{"id": 1, "type": "open-question"}, {"id": 2}, {"id": 3}]}""", AttestationItemDTO::class.java)
        val test = AttestationTest(dto, null, TestSettings(TestSettingDto(true)))
        // Nine is the two non-open questions at 2 scores each plus 5 for the open question.
        assertEquals(2 * 2 + 5, test.maxScores)
        // time_limit 3 becomes 180, that is 3 × 60.
        assertEquals(180, test.timeLimit)
        assertEquals(3, test.questionCount)
        // is_new 2 reads as not new for a test, yet the interview built from the same DTO at 478
        // reads it as new.
        assertFalse(test.isNew)
        assertTrue(test.isChecked)
        // The DTO's custom_settings turn details off even though the settings passed in allow
        // them.
        assertFalse(test.testSettings!!.allowSeeDetails)
        // Merging with default settings keeps the false from the left side.
        assertTrue(TestSettings(TestSettingDto(false)).merge(TestSettings()).allowSeeDetails.not())
        val interview = Interview(dto, null)
        assertTrue(interview.isNew)
        assertEquals(3, interview.questionCount)
    }
}
