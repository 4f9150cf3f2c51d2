/*
 * Tints every icon of a menu with the onPrimary colour.
 */
package com.elberex.core.utils

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.elberex.core.R

object MenuUtils {
    /** Tints the menu's icons in the action bar's colour. */
    @JvmStatic
    fun customizeMenuItemsColor(menu: Menu, context: Context) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // mutate keeps the tint off other users of the same drawable; an item without an icon
            // keeps none.
            item.icon = item.icon?.mutate()?.let {
                DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, ContextCompat.getColor(context, R.color.onPrimary)) }
            }
        }
    }
}
