package com.elberex.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.elberex.screens.types.base.view.AndroidView

/** The view of this id in the screen's layout, looked up on first use. */
fun <T : View> AndroidView<*>.bind(id: Int): Lazy<T> = lazy { root.findViewById<T>(id) }

fun Context.string(id: Int, vararg args: Any?): String = getString(id, *args)

/** The drawable, tinted with the colour. */
fun tint(view: AndroidView<*>, drawable: Int, color: Int): Drawable =
    ContextCompat.getDrawable(view.context, drawable)!!.mutate().apply {
        setTint(ContextCompat.getColor(view.context, color))
    }

fun String.toHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
