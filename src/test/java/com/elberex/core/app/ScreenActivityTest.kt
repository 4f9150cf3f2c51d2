/*
 * Opens the update screen through AppHost and follows the start-up path: the screen's button is
 * there, and the configuration arrives in the background with module 5 and attestation as the
 * first visible module. The tasks module counts as available, back finishes the activity, and an
 * unknown screen name throws IllegalArgumentException.
 */
package com.elberex.core.app

import android.widget.Button
import com.elberex.R
import com.elberex.core.screens.update_screen.UpdateArguments
import com.elberex.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenActivityTest {
    /**
     * Started as the field is built, so each test runs against a live host.
     */
    private val host = AppHost().start()

    @After
    fun stop() = host.shutdown()

    @Test
    fun theStartOpensTheNamedScreenFetchesTheConfigurationAndBackCloses() {
        val activity = host.open(Screens.UPDATE, UpdateArguments()).get()
        assertTrue(activity.findViewById<Button>(R.id.update_button) != null)

        val assembly = BaseApp.getApplication().assembly
        val configuration = assembly.getInstance(com.elberex.core.services.configuration.ConfigurationManager::class.java)
        assertTrue(host.idleUntil { configuration.getModuleConfiguration(5) != null })
        assertEquals("attestation", configuration.getFirstVisibleModule().type)
        assertTrue(assembly.getInstance(com.elberex.core.services.ModuleAvailabilityProvider::class.java).isModuleAvailable("tasks"))

        activity.back()
        assertTrue(activity.isFinishing)
        assertTrue(runCatching { activity.open("nothing", null) }.exceptionOrNull() is IllegalArgumentException)
    }
}
