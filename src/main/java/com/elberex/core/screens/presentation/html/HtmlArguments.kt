/*
 * Carries the url and title for an HTML presentation, a callback run once it opens, and its
 * download status, which defaults to NONE.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationArguments
import com.elberex.downloadable.DownloadStatus

class HtmlArguments(
    url: String,
    title: String?,
    val callback: () -> Unit,
    val status: DownloadStatus = DownloadStatus.NONE
) : PresentationArguments(url, title)
