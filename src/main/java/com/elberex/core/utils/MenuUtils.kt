package com.elberex.core.utils

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import com.elberex.core.R

object MenuUtils {
    /** Tints the icons of the menu's items with the toolbar's icon colour. */
    @JvmStatic
    fun customizeMenuItemsColor(menu: Menu, context: Context) {
        val color = ContextCompat.getColor(context, R.color.toolbarIcon)
        for (i in 0 until menu.size()) menu.getItem(i).icon?.mutate()?.setTint(color)
    }
}
