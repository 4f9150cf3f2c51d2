// The start's host: runs the app under Robolectric, as Android would, against the stand-in server
// (the setting base_url points at it), with the download service bound as Android binds it.
package com.elberex.stubs.start

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.elberex.core.app.AppSettings
import com.elberex.core.app.ScreenActivity
import com.elberex.downloadable.DownloadService
import com.elberex.screens.ScreenArguments
import com.elberex.stubs.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

class AppHost {
    val server = StandInServer()
    val app: Context = RuntimeEnvironment.getApplication()

    fun start(): AppHost {
        // FileProvider keeps its roots in a static cache, which would outlive this run's files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Snackbar's manager is a static singleton too: a message of an earlier run, never timed out on
        // Robolectric's clock, would hold each new one back.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        server.start()
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString(AppSettings.BASE_URL, server.baseUrl).commit()
        // The device is online, on Wi-Fi.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadService::class.java), service.onBind(Intent()))
        return this
    }

    fun open(screen: String, arguments: ScreenArguments?): ActivityController<ScreenActivity> =
        Robolectric.buildActivity(ScreenActivity::class.java, ScreenActivity.intent(app, screen, arguments)).setup()

    /** The device's network: its transport (NetworkCapabilities.TRANSPORT_*), or none when null. */
    fun network(transport: Int?) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transport?.let {
            shadowOf(capabilities).addTransportType(it)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Runs the main looper until the condition holds, for 20 seconds at the most. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts that the screen shows, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun savePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun shutdown() = server.shutdown()
}
