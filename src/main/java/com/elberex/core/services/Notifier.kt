/*
 * Shows a snackbar on the given view, from a string resource or a plain string.
 */
package com.elberex.core.services

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** Shows a short message at the bottom of the screen. */
object Notifier {
    enum class Length(val duration: Int) { SHORT(Snackbar.LENGTH_SHORT), LONG(Snackbar.LENGTH_LONG) }

    @JvmStatic
    fun notify(view: View, @StringRes text: Int, length: Length) = notify(view, view.context.getString(text), length)

    @JvmStatic
    fun notify(view: View, text: String?, length: Length) {
        // A null text returns before any snackbar is made, so nothing is shown.
        Snackbar.make(view, text ?: return, length.duration).show()
    }
}
