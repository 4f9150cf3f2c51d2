/*
 * Plays a SCORM package in the web view. It opens the package's index.html, using the unpacked
 * download when there is one, and hands the stored state to the view. Each state the package posts
 * goes to the caller's callback.
 */
package com.elberex.core.screens.presentation.scorm

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.ScormStatusProvider
import com.elberex.core.screens.presentation.PresentationArguments
import com.elberex.core.screens.presentation.PresentationPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** data is what the package stored last time; callback stores what it posts now. */
class ScormArguments(url: String, title: String?, val data: String?, val callback: (String) -> Unit) :
    PresentationArguments(url, title)

class ScormPresenter : PresentationPresenter<ScormAndroidView>() {
    private val statusProvider = BaseApp.getApplication().assembly.getInstance(ScormStatusProvider::class.java)

    override fun viewCreated() {
        super.viewCreated()
        // The listener is registered before any page is opened.
        view.registerWebListener((arguments as ScormArguments).data)
        scope.launch {
            // Unpacking runs on IO. With no download, the online folder is the URL without its
            // extension, so .../pkg.zip gives .../pkg.
            val path = withContext(Dispatchers.IO) { urlForDownloaded() } ?: arguments.url.substringBeforeLast(".")
            view.openUrl("$path/index.html")
        }
    }

    /** Called from the page's thread. */
    fun onScormProgressChanged(message: String) {
        // Messages without a readable data field are dropped.
        statusProvider.getDataField(message)?.let { (arguments as ScormArguments).callback(it) }
    }

    fun onFinish() {
        // Launched in the main scope so that back runs on the main thread.
        scope.launch { back() }
    }
}
