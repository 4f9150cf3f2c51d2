package com.elberex.viewdsl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.R
import com.elberex.core.dp
import com.elberex.viewdsl.layouts.FrameGroupDsl
import com.elberex.viewdsl.layouts.LinearLayoutDsl
import com.elberex.viewdsl.views.AnswerFileView

class TextDsl(context: Context) : AppCompatTextView(context), ViewDsl

class RecyclerViewDsl(context: Context) : RecyclerView(context), ViewDsl

/**
 * Adds [view] to this DSL group (match_parent wide) and builds it with [block]. On any other group,
 * such as a list's parent, the view is a new root that is not added.
 */
fun <V : View> ViewGroup.child(view: V, block: V.() -> Unit): V {
    view.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
    if (this is ViewDsl) addView(view)
    return view.apply(block)
}

fun ViewGroup.frame(block: FrameGroupDsl.() -> Unit = {}) = child(FrameGroupDsl(context), block)

fun ViewGroup.vertical(block: LinearLayoutDsl.() -> Unit) = child(LinearLayoutDsl(context), block)

fun ViewGroup.linear(block: LinearLayoutDsl.() -> Unit) = vertical(block)

/** A text field, with the id edit unless the block sets another. */
fun ViewGroup.input(block: ElberexEditText.() -> Unit = {}) = child(ElberexEditText(context)) {
    id = R.id.edit
    block()
}

fun ViewGroup.titleTextHigh(block: TextDsl.() -> Unit = {}) = text(R.id.title, R.style.Title, block)

fun ViewGroup.titleCaption(block: TextDsl.() -> Unit = {}) = text(R.id.title_caption, R.style.Caption, block)

private fun ViewGroup.text(id: Int, style: Int, block: TextDsl.() -> Unit) = child(TextDsl(context)) {
    this.id = id
    TextViewCompat.setTextAppearance(this, style)
    block()
}

fun ViewGroup.recyclerView(block: RecyclerViewDsl.() -> Unit) = child(RecyclerViewDsl(context)) {
    id = R.id.list
    block()
}

fun ViewGroup.answerFileView(block: AnswerFileView.() -> Unit) = child(AnswerFileView(context), block)

/** A thin divider; a TextView, as the holders look it up. */
fun ViewGroup.line() = child(TextDsl(context)) {
    id = R.id.line
    height(dp(1f))
    background(R.color.divider)
}

fun ViewGroup.materialIconFile() = child(ElberexImageComponentView(context)) {
    id = R.id.image
    layoutParams.width = dp(40f)
    layoutParams.height = dp(40f)
}
