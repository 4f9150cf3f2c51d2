/*
 * Builds the results widget's title from a plurals resource through the application context.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

class StringProvider @Inject constructor(@AppContext private val context: Context) {
    /**
     * score both picks the plural form and fills the string's format argument.
     */
    fun getResultsWidgetTitle(score: Int): String =
        context.resources.getQuantityString(R.plurals.results_widget_title, score, score)
}
