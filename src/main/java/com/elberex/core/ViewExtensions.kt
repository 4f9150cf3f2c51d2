package com.elberex.core

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.elberex.screens.types.base.view.AndroidView

/** The drawable, tinted with the colour, for a screen's view. */
fun tint(view: AndroidView<*>, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable =
    DrawableCompat.wrap(ContextCompat.getDrawable(view.context, drawable)!!.mutate()).apply {
        DrawableCompat.setTint(this, ContextCompat.getColor(view.context, color))
    }

/** Shows the markdown: **bold**, *italic*, [links](url) and line breaks. */
fun TextView.toMarkDown(markdown: String) {
    text = HtmlCompat.fromHtml(
        TextUtils.htmlEncode(markdown)
            .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
            .replace(Regex("\\*(.+?)\\*"), "<i>$1</i>")
            .replace(Regex("\\[(.+?)]\\((.+?)\\)"), "<a href=\"$2\">$1</a>")
            .replace("\n", "<br>"),
        HtmlCompat.FROM_HTML_MODE_LEGACY
    )
    movementMethod = LinkMovementMethod.getInstance()
}
