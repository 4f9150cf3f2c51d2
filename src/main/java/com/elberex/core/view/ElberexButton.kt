/*
 * A text button with a start icon and a progress fill. setProgress stores the value and redraws,
 * and onDraw paints the filled part under the text. setBackground switches between the outlined
 * and filled drawables and their text colours.
 */
package com.elberex.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.elberex.core.R

/** A button with an icon on its left that fills from the left with its progress. */
class ElberexButton(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val progressPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.buttonProgress) }

    var progress: Int = 0
        private set

    /**
     * Puts the icon on the start side, which is the left in left-to-right layouts, at its
     * intrinsic size, and clears the other three sides.
     */
    fun setLeftDrawable(@DrawableRes drawable: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    /** [BACKGROUND_OUTLINED] or [BACKGROUND_FILLED]. */
    fun setBackground(style: Int) {
        val filled = style == BACKGROUND_FILLED
        setBackgroundResource(if (filled) R.drawable.button_filled else R.drawable.button_outlined)
        setTextColor(ContextCompat.getColor(context, if (filled) R.color.onSecondary else R.color.secondary))
    }

    override fun onDraw(canvas: Canvas) {
        // Only 1 to 99 draw a fill, so 0 and 100 or more show the plain background; at 40 on a 200
        // px wide button the rect ends at x = 80.
        if (progress in 1..99) canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), progressPaint)
        // Drawn after the rect, so the text and icon stay on top of the fill.
        super.onDraw(canvas)
    }

    companion object {
        const val BACKGROUND_OUTLINED = 2
        const val BACKGROUND_FILLED = 4
    }
}
