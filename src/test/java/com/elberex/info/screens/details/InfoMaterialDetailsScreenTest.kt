/*
 * Opens the info material details screen through AppHost against its stub server and checks what
 * the screen shows and does. One test follows material 12 from display and marking as viewed,
 * through taking it out of favorites, to opening its PDF twice. The other runs at sw600dp and
 * covers an unknown id, the external link, a PDF click while offline, and material 13, whose PDF
 * meets no free space and which is favorited and unfavorited. Network state comes from shadow
 * capabilities on the active network, set online before each test. snackbar() reads a message and
 * then lets looper time pass.
 */
package com.elberex.info.screens.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.info.R
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.data.providers.InfoDaoProvider
import com.elberex.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InfoMaterialDetailsScreenTest {
    private val host = AppHost()
    private val app get() = host.app
    private val assembly get() = BaseApp.getApplication().assembly

    @Before
    fun start() {
        host.start()
        // Online by default, with Wi-Fi and internet, so loads and downloads go ahead unless a
        // test switches the network off.
        online(true)
    }

    @After
    fun stop() = host.shutdown()

    private fun online(online: Boolean) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Offline leaves the capabilities empty, with no transport and no internet.
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun open(id: Int): Activity {
        val activity = host.open(Screens.INFO_MATERIAL, InfoMaterialDetailsArguments(id)).get()
        // isShown holds only once the root and all its ancestors are visible and attached, so
        // loading has ended.
        host.idleUntil { activity.findViewById<View>(R.id.details_root).isShown }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The snackbar's text; it is then let go, so that the next one shows. */
    private fun snackbar(activity: Activity): String {
        // Idles first so that the snackbar posted by the click is in the view tree.
        shadowOf(Looper.getMainLooper()).idle()
        val text = text(activity, com.google.android.material.R.id.snackbar_text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return text
    }

    @Test
    fun showsTheMaterialFromTheServerAndOpensItsPdf() {
        val activity = open(12)
        assertEquals("Company handbook", text(activity, R.id.material_title))
        // The action bar carries the same title as the page.
        assertEquals("Company handbook", (activity as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.title)
        assertTrue(text(activity, R.id.material_description_web_view).startsWith("Our rules and habits in one place."))
        assertTrue(activity.findViewById<View>(R.id.material_button_pdf).isShown)
        assertTrue(activity.findViewById<View>(R.id.material_button_link).isShown)
        // Shown as opened: the favorites' arrival reloads the screen, with the flag cleared by then or not.
        assertTrue(activity.findViewById<View>(R.id.is_new).isShown)
        val provider = assembly.getInstance(InfoCompoundProvider::class.java)
        // The provider's stored flag clears once the screen marks the material as viewed.
        assertTrue(host.idleUntil { !provider.getMaterialsById(12).single().isNew })
        val viewDates = assembly.getInstance(InfoDaoProvider::class.java).getDao<com.j256.ormlite.dao.Dao<InfoMaterialViewDate, Int>, InfoMaterialViewDate>(InfoMaterialViewDate::class.java)
        // A view date above zero is stored for id 12.
        assertTrue(viewDates.queryForId(12).date > 0)

        // A favorite that the server holds; the click takes it away.
        val favorites = assembly.getInstance(FavoritesService::class.java)
        // The favorite arrives from the server in the background.
        assertTrue(host.idleUntil { favorites.isFavorite(12, "info") })
        shadowOf(activity).clickMenuItem(R.id.favorite)
        // The click removes it both locally and on the server.
        assertTrue(host.idleUntil { !favorites.isFavorite(12, "info") && 12 !in host.server.favoriteIds("info") })

        activity.findViewById<View>(R.id.material_button_pdf).performClick()
        // The PDF is downloaded first and then handed to a viewer.
        assertTrue(host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // 24000 bytes land on disk under the file's name, handbook.pdf.
        assertEquals(24000L, File(app.filesDir, "downloads/handbook.pdf").length())

        // A second click starts the viewer with no wait, since the file is already on disk.
        activity.findViewById<View>(R.id.material_button_pdf).performClick()
        assertEquals("application/pdf", shadowOf(activity).nextStartedActivity.type)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun notFoundLinkFavoriteOfflineAndNoSpace() {
        // Id 99 finds no material: the empty view shows and the content is hidden.
        val missing = open(99)
        assertTrue(missing.findViewById<View>(R.id.details_empty).isShown)
        assertFalse(missing.findViewById<View>(R.id.details_content).isShown)

        val handbook = open(12)
        handbook.findViewById<View>(R.id.material_button_link).performClick()
        // The link opens in an external viewer once its address, carrying a token parameter, is
        // ready.
        assertTrue(host.idleUntil { shadowOf(handbook).peekNextStartedActivity() != null })
        val link = shadowOf(handbook).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.dataString!!.startsWith("https://intranet.example.com/handbook?token="))

        // The network goes off after the page has loaded, so only the PDF click meets it.
        online(false)
        handbook.findViewById<View>(R.id.material_button_pdf).performClick()
        // The click reports the download error and starts nothing.
        assertEquals(app.getString(R.string.common_info_doc_downld_error_alert_text), snackbar(handbook))
        assertNull(shadowOf(handbook).nextStartedActivity)

        online(true)
        val contracts = open(13)
        // Material 13's PDF finds no free space, and the screen reports it instead of opening
        // anything.
        contracts.findViewById<View>(R.id.material_button_pdf).performClick()
        assertEquals(app.getString(R.string.common_no_free_space), snackbar(contracts))
        assertNull(shadowOf(contracts).nextStartedActivity)

        // Here favorite is a text view in the layout, clicked directly, and its label tells the
        // state.
        val favorite = contracts.findViewById<TextView>(R.id.favorite)
        favorite.performClick()
        // The label changes at once, before the send completes.
        assertEquals(app.getString(R.string.common_in_favorites_text), favorite.text.toString())
        // The send ends with the server's copy refetched, the offline row gone.
        val offline = assembly.getInstance(com.elberex.core.services.favorites.database.FavoritesOfflineProvider::class.java)
        assertTrue(host.idleUntil { 13 in host.server.favoriteIds("info") && !offline.isNotEmpty() &&
            assembly.getInstance(FavoritesService::class.java).isFavorite(13, "info") })
        // A second click takes it out again, and the label returns to the add text.
        favorite.performClick()
        assertEquals(app.getString(R.string.common_add_to_favorites_button), favorite.text.toString())
        assertTrue(host.idleUntil { 13 !in host.server.favoriteIds("info") })
        // A snackbar follows the removal.
        assertNotNull(snackbar(contracts))
    }
}
