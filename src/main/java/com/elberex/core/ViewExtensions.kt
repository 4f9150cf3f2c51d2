package com.elberex.core

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.utils.TintUtils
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

private const val COLLAPSED_LINES = 4

/**
 * Shows [markdown] (bold, italic, links, line breaks) in at most four lines; true when it was cut
 * there, which the text's layout tells once the view is laid out.
 */
fun TextView.toMarkDown(markdown: String): Boolean {
    maxLines = COLLAPSED_LINES
    ellipsize = TextUtils.TruncateAt.END
    text = TextUtils.htmlEncode(markdown)
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
        .replace(Regex("\\*(.+?)\\*"), "<i>$1</i>")
        .replace(Regex("\\[(.+?)]\\((.+?)\\)"), "<a href=\"$2\">$1</a>")
        .replace("\n", "<br>")
        .toHtml()
    val layout = layout ?: return false
    return layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
}

/** The drawable tinted with the colour, for a screen's view. */
fun tint(view: AndroidView<*>, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable? =
    TintUtils.setDrawableTint(view.context, drawable, color)
