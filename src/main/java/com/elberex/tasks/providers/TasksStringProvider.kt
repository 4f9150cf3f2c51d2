/*
 * Turns an answers-limit period into its title and subtitle texts. It also formats the upload
 * progress line and takes a file's extension from its path.
 */
package com.elberex.tasks.providers

import android.content.Context
import com.elberex.screens.android.di.AppContext
import com.elberex.tasks.R
import javax.inject.Inject

class TasksStringProvider @Inject constructor(@AppContext private val context: Context) {
    /** The title and subtitle of the answers limit of the period ("day", "week", "month", or any other). */
    private fun limitTexts(period: String) = when (period) {
        "day" -> R.string.tasks_limit_day_title to R.string.tasks_limit_day_subtitle
        "week" -> R.string.tasks_limit_week_title to R.string.tasks_limit_week_subtitle
        "month" -> R.string.tasks_limit_month_title to R.string.tasks_limit_month_subtitle
        else -> R.string.tasks_limit_title to R.string.tasks_limit_subtitle
    }

    /**
     * Takes the title of the pair, while getRelativeDate takes the subtitle of the same pair, so
     * both texts always belong to one period.
     */
    fun getTasksLimitsFor(period: String): String = context.getString(limitTexts(period).first)

    /** When answers can be sent again. */
    fun getRelativeDate(period: String): String = context.getString(limitTexts(period).second)

    fun getDownloadText(uploadedMb: Float, totalMb: Float): String =
        context.getString(R.string.tasks_upload_progress_text, uploadedMb, totalMb)

    /**
     * Only the last path segment is searched, so "/a/photo.JPG" gives "jpg" and "/a.b/file" gives
     * an empty string.
     */
    fun getExtensionFromPath(path: String) = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
}
