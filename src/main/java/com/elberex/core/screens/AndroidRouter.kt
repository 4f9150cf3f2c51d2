package com.elberex.core.screens

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.elberex.core.app.ScreenActivity
import com.elberex.screens.ScreenArguments
import java.io.File

/** The router of the host activity. */
open class AndroidRouter(protected val activity: ScreenActivity) : BaseRouter {
    override fun open(screen: String, arguments: ScreenArguments?) = activity.open(screen, arguments)

    override fun back() = activity.back()

    override fun openLink(url: String?) {
        url ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun showSecurityScreen() {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:" + activity.packageName)))
    }

    override fun startUpdateApk(filename: String?) {
        filename ?: return
        viewFile(File(filename), "application/vnd.android.package-archive")
    }

    /** Hands a file of the app to the app that views its type. */
    protected fun viewFile(file: File, type: String) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        activity.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
