/*
 * Builds the field title shown by file-style holders from the bound component map, appending a
 * coloured required marker when an IsRequiredComponent is present.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.tasks.R

abstract class CommonFieldHolder(view: View) : ComponentHolder<ComponentData>(view) {
    fun getTitle(): SpannableStringBuilder {
        val title = actualData.data[TitleComponent::class.java] as? TitleComponent
        // A missing TitleComponent gives an empty builder, so a required field without a title
        // shows only the marker.
        val spannableBuilder = SpannableStringBuilder(title?.title ?: "")
        val isRequired = actualData.data[IsRequiredComponent::class.java] as? IsRequiredComponent
        if (isRequired != null) {
            // Required fields get a red asterisk after the title
            spannableBuilder.append("\u00A0*")
            val color = ContextCompat.getColor(itemView.context, R.color.wrong)
            // The span covers just the last character: for title "Name" the builder grows from 4
            // to 6 characters and range 5..6 colours only the asterisk, while the non-breaking
            // space keeps it on the title's line.
            spannableBuilder.setSpan(
                ForegroundColorSpan(color),
                spannableBuilder.length - 1,
                spannableBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableBuilder
    }
}
