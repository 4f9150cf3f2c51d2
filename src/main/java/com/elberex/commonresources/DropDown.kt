package com.elberex.commonresources

import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.R

/** Shows the field as a list to choose from: an arrow at its right end. */
fun ElberexEditText.dropDown() {
    showActionRight()
    setDrawableRight(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down))
}
