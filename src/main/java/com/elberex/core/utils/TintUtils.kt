/*
 * Loads a drawable resource and returns a copy tinted with the given colour resource, or null when
 * no drawable can be loaded for that id.
 */
package com.elberex.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object TintUtils {
    @JvmStatic
    fun setDrawableTint(context: Context, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable? =
        ContextCompat.getDrawable(context, drawable)?.mutate()?.let {
            DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, ContextCompat.getColor(context, color)) }
        }
}
