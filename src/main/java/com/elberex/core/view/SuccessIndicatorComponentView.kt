/*
 * A text badge that shows either the success string in the success colour or the failure string in
 * the wrong colour.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elberex.core.R

/** A badge telling whether a program was passed or failed. */
class SuccessIndicatorComponentView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setSuccess() = show(R.string.common_success_indicator, R.color.success)

    fun setFailure() = show(R.string.common_failure_indicator, R.color.wrong)

    /**
     * Sets both text and colour on each call, so the last of setSuccess or setFailure wins.
     */
    private fun show(text: Int, color: Int) {
        setText(text)
        setTextColor(context.getColor(color))
    }
}
