/*
 * Carries out router requests through the host ScreenActivity. App screens and back go to the
 * activity, while links, the install-sources setting, APK installs and the two reward screens go
 * out as intents. Files are shared through a FileProvider, with read permission granted to the
 * receiving app. Screens outside this app are found by an action name built from the screen's
 * name, with each argument as an extra.
 */
package com.elberex.core.screens

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.elberex.core.app.ScreenActivity
import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments
import java.io.File
import java.io.Serializable

/** The router of the host activity. */
open class AndroidRouter(protected val activity: ScreenActivity) : BaseRouter {
    override fun open(screen: String, arguments: ScreenArguments?) = activity.open(screen, arguments)

    override fun back() = activity.back()

    override fun openLink(url: String?) {
        // A null link opens nothing.
        url ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun showSecurityScreen() {
        // The package: URI makes the settings page open on this app's own entry.
        activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:" + activity.packageName)))
    }

    override fun startUpdateApk(filename: String?) {
        // A null path installs nothing.
        filename ?: return
        viewFile(File(filename), "application/vnd.android.package-archive")
    }

    /** Hands a file of the app to the app that views its type. */
    protected fun viewFile(file: File, type: String) {
        // The authority is the package name plus ".files" and has to match a FileProvider declared
        // for the app; the file has to lie under one of that provider's paths, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        activity.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    override fun startRewardDetailsScreen(reward: Reward, isBoss: Boolean, details: Int?, userId: Long?, managerId: Int?) =
        startScreen("reward_details", "reward" to reward, "isBoss" to isBoss, "details" to details,
            "userId" to userId, "managerId" to managerId)

    override fun startFabsScreen(userId: Int, managerId: Int?) =
        startScreen("fabs", "userId" to userId, "managerId" to managerId)

    /** Starts a screen this app does not hold, by the intent it is started with: its name and arguments. */
    protected fun startScreen(name: String, vararg arguments: Pair<String, Serializable?>) {
        // For example, name "fabs" gives the action com.elberex.screen.fabs; null arguments are
        // still put as extras.
        activity.startActivity(Intent("com.elberex.screen.$name").apply { arguments.forEach { putExtra(it.first, it.second) } })
    }
}
