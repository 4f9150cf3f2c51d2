package com.elberex.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.screens.types.base.view.AndroidView

/** The server's 0/1 flags: true only for 1. */
fun Int?.toBoolean(): Boolean = this == 1

fun Boolean.toInt(): Int = if (this) 1 else 0

fun Context.quantityString(@PluralsRes id: Int, count: Int, vararg args: Any): String =
    resources.getQuantityString(id, count, *args)

/** The drawable in the colour, for a screen's view. */
fun tint(view: AndroidView<*>, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable =
    DrawableCompat.wrap(ContextCompat.getDrawable(view.context, drawable)!!.mutate())
        .apply { DrawableCompat.setTint(this, ContextCompat.getColor(view.context, color)) }

/** Shows the markdown text: **bold**, *italic* and [links](url); true when the text is cut short. */
fun TextView.toMarkDown(markdown: String): Boolean {
    val html = TextUtils.htmlEncode(markdown)
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
        .replace(Regex("\\*(.+?)\\*"), "<i>$1</i>")
        .replace(Regex("\\[(.+?)]\\((.+?)\\)"), "<a href=\"$2\">$1</a>")
        .replace("\n", "<br>")
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
    return layout?.let { it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false
}

/** The configuration of the module whose package holds the caller (com.elberex.TYPE...). */
fun Any.getModuleConfiguration(): ConfigurationModule? =
    BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
        .getSupportModuleConfiguration(javaClass.name.removePrefix("com.elberex.").substringBefore('.'))
