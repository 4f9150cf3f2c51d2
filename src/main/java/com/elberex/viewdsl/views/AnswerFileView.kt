/*
 * Builds a horizontal row for a file answer: an image frame, then a weighted column holding a top
 * and a bottom text container, which callers fill through the three block methods. Also gives DSL
 * vertical layouts a two-dp shadow strip.
 */
package com.elberex.viewdsl.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elberex.core.R
import com.elberex.core.dp
import com.elberex.viewdsl.ViewDsl
import com.elberex.viewdsl.child
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.layouts.FrameGroupDsl
import com.elberex.viewdsl.layouts.LinearLayoutDsl
import com.elberex.viewdsl.vertical

/** A file answer: an image on the left, texts above and below on the right. */
class AnswerFileView(context: Context) : LinearLayout(context), ViewDsl {
    /**
     * This view is itself a ViewDsl, so frame and vertical add each built view to it, in
     * declaration order.
     */
    private val image = frame { width(ViewGroup.LayoutParams.WRAP_CONTENT) }
    private val texts = vertical {
        // Zero width with weight 1 lets the column take whatever width the image leaves.
        layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        padding(dp(16f), 0, dp(16f), 0)
    }
    /**
     * Initialisers run in order, so texts exists before top and then bottom are added to it.
     */
    private val top = texts.vertical { id = R.id.text_top_container }
    private val bottom = texts.vertical { id = R.id.bottom_container }

    fun imageContainer(block: FrameGroupDsl.() -> Unit) = image.block()

    fun textTopContainer(block: LinearLayoutDsl.() -> Unit) = top.block()

    fun bottomContainer(block: LinearLayoutDsl.() -> Unit) = bottom.block()
}

/** A soft edge above or below a card. */
fun LinearLayoutDsl.shadow() = child(View(context)) {
    layoutParams.height = dp(2f)
    setBackgroundResource(R.color.shadow)
}
