package com.elberex.core

import android.content.Context
import android.content.res.Resources
import android.text.Spanned
import android.view.View
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.screens.types.base.view.AndroidView

/** Density-independent pixels in pixels, called on whatever view or holder is at hand. */
@Suppress("unused")
fun Any.dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun RecyclerView.ViewHolder.string(@StringRes id: Int): String = itemView.context.getString(id)

fun RecyclerView.ViewHolder.quantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any): String =
    itemView.resources.getQuantityString(id, quantity, *args)

fun String.toHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The view of this id in the screen's layout, looked up on first use. */
fun <T : View> AndroidView<*>.bind(id: Int): Lazy<T> = lazy { root.findViewById<T>(id) }

fun Context.string(id: Int, vararg args: Any?): String = getString(id, *args)
