/*
 * Reads two color resources as ints through the application context, looking them up again on each
 * read of a property.
 */
package com.elberex.core.providers

import android.content.Context
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

class ColorProvider @Inject constructor(@AppContext private val context: Context) {
    /**
     * Nothing is cached, so each get goes back to the resources.
     */
    val highEmphasisColor: Int
        get() = ContextCompat.getColor(context, R.color.high_emphasis_color)

    val disabledColor: Int
        get() = ContextCompat.getColor(context, R.color.disabled_color)
}
