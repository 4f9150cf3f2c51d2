/*
 * A text view whose background fills from the left with the progress, in the colour of its
 * download state. Setting either progress or state redraws at once.
 */
package com.elberex.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.elberex.core.R

/** A download button whose background fills with the progress, in the colour of its state. */
class ElberexProgressButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    enum class StateDownload(val color: Int) {
        process(R.color.download_process),
        pause(R.color.download_pause),
        queue(R.color.download_queue),
        finish(R.color.download_finish)
    }

    private val paint = Paint()

    /** From 0 to 100. */
    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    var state = StateDownload.process
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The colour is looked up on every draw, so a new state needs no separate paint update.
        paint.color = ContextCompat.getColor(context, state.color)
        // The width follows progress directly: at 50 on a 300 px wide view the rect ends at x =
        // 150, and at 0 nothing shows.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
        super.onDraw(canvas)
    }
}
