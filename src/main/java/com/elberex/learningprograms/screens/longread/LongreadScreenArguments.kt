/*
 * Carries the longread's material id used by every interactor call, the title shown by the view,
 * and the download status that decides whether files are deleted on back press.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.downloadable.DownloadStatus
import com.elberex.screens.ScreenArguments

class LongreadScreenArguments(
        val id: Int,
        val title: String,
        val downloadStatus: DownloadStatus,
) : ScreenArguments()
