/*
 * Picks the base path of an HTML presentation and opens its index.html, then runs the arguments'
 * callback; if no path is found it goes back instead.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.downloadable.DownloadStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HtmlPresenter.viewCreatedContent() {
    view.fadeInProgress()

    val path = if ((arguments as HtmlArguments).status != DownloadStatus.DOWNLOADED) {
        // Content that is not downloaded uses the url without its last extension, so a/course.zip
        // becomes a/course and opens a/course/index.html.
        arguments.url.substringBeforeLast(".")
    } else {
        withContext(Dispatchers.IO) {
            urlForDownloaded()
        }
    }

    view.fadeOutProgress()

    if (path != null) {
        view.openUrl("$path/index.html")
        (arguments as HtmlArguments).callback()
    } else
        back()
}
