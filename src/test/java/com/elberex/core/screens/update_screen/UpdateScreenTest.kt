/*
 * Robolectric tests of the update screen, run through AppHost and its stub server. Each test opens
 * the screen and waits until the newest build file has been requested and the progress view is
 * gone, then clicks the update button and checks the result. The network kind, the install
 * permission and the recorded installer package are set before the click. They choose among a
 * download handed to the installer, a no-internet snackbar, a mobile-network confirmation dialog,
 * a route to the unknown-sources settings, or a plain view of the build's link. The host must be
 * started before each test and shut down after it.
 */
package com.elberex.core.screens.update_screen

import android.content.Intent
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.elberex.R
import com.elberex.core.app.Screens
import com.elberex.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, bracketed by start
     * and shutdown.
     */
    private val host = AppHost()
    /**
     * Read through a getter, so it reaches the host's app as it stands when used, after start has
     * run.
     */
    private val app get() = host.app

    @Before
    fun start() {
        host.start()
        // Granted by default so the click can reach the download path; the permission test sets it
        // back to false before opening the screen.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun stop() = host.shutdown()

    private fun network(transport: Int?) = host.network(transport)

    /** Opens the screen as the host does, and waits for the last build to be fetched: its progress, shown meanwhile, goes. */
    private fun openUpdate(): android.app.Activity {
        val activity = host.open(Screens.UPDATE, UpdateArguments()).get()
        // The view's progress stands beside its layout in the frame that holds them.
        val progress = (activity.findViewById<View>(R.id.update_button).parent.parent as ViewGroup).getChildAt(1)
        // Waiting on the server's request count first ties the following visibility check to a
        // fetch that has already been issued.
        host.idleUntil { host.server.requestsOf("/files/elberex-9.5.0.apk") >= 1 }
        host.idleUntil { progress.visibility == View.GONE }
        return activity
    }

    private fun click(activity: android.app.Activity) {
        // performClick runs the button's listener on the test thread; the work it starts is then
        // driven by host.idleUntil in each test.
        activity.findViewById<Button>(R.id.update_button).performClick()
    }

    @Test
    fun fetchesTheLastBuildDownloadsItAndHandsItToTheInstaller() {
        val activity = openUpdate()
        click(activity)

        val installer = shadowOf(activity)
        // The download runs in the background, so the test idles until a started activity is
        // recorded; peek leaves it in place for nextStartedActivity below.
        assertTrue(host.idleUntil { installer.peekNextStartedActivity() != null })
        val intent = installer.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The build is saved under filesDir/downloads with its own file name and must hold all
        // 48000 bytes.
        val apk = File(app.filesDir, "downloads/elberex-9.5.0.apk")
        assertEquals(48000L, apk.length())
        assertTrue(intent.data.toString().endsWith("elberex-9.5.0.apk"))
        // After the hand-off the button's label turns to the install text.
        assertEquals(app.getString(com.elberex.core.R.string.update_install_button),
            activity.findViewById<Button>(R.id.update_button).text)
    }

    @Test
    fun offlineShowsTheNoInternetWarning() {
        val activity = openUpdate()
        // The network is cut after the screen has loaded, so only the click meets the offline
        // state.
        host.network(null)
        click(activity)
        host.idleUntil { true }
        val snackbarText = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(app.getString(com.elberex.core.R.string.common_internet_connect_error_alert_text), snackbarText.text)
        // No intent was started: nothing is handed to an installer while offline.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun mobileNetworkAsksFirstThenDownloads() {
        val activity = openUpdate()
        // A cellular transport makes the click ask before downloading.
        host.network(NetworkCapabilities.TRANSPORT_CELLULAR)
        click(activity)
        // getLatestDialog returns the most recently shown dialog; the cast requires the screen to
        // use the AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(com.elberex.core.R.string.update_mobile_network_dialog_text),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Nothing has started yet: the download waits on the dialog's answer.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Confirming with the positive button lets the download go on to the installer hand-off
        // awaited below.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
    }

    @Test
    fun missingInstallPermissionLeadsToTheSecuritySettings() {
        // Set before opening, overriding the grant from start, so the screen finds no permission
        // to install packages.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val activity = openUpdate()
        click(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(com.elberex.core.R.string.update_unknown_sources_dialog_text),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        host.idleUntil { true }
        // The positive button leads to the system screen that allows installs from unknown sources
        // for this app.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun marketBuildOpensTheBuildsLinkInsteadOfDownloading() {
        // Recording this installer package for the app makes the screen treat it as a market
        // build; the setter is deprecated, hence the suppression.
        @Suppress("DEPRECATION") app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        val activity = openUpdate()
        click(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The viewed link is the server's base URL with its /api/ segment swapped for the build's
        // file path, so a base ending in /api/ ends in /files/elberex-9.5.0.apk instead.
        assertEquals(host.server.baseUrl.replace("/api/", "/files/elberex-9.5.0.apk"), intent.dataString)
        // Nothing was written to the downloads folder.
        assertTrue(!File(app.filesDir, "downloads/elberex-9.5.0.apk").exists())
    }
}
