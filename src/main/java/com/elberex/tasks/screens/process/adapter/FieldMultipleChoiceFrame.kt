package com.elberex.tasks.screens.process.adapter

import android.view.ViewGroup
import com.elberex.viewdsl.layouts.FrameGroupDsl
import com.elberex.viewdsl.vertical

/** The choice field's row: its content (FieldMultipleChoiceContentLayout) in a vertical layout. */
class FieldMultipleChoiceFrame(
    private val isTablet: Boolean,
    private val parent: ViewGroup
) : (FrameGroupDsl) -> Unit {
    override fun invoke(receiver: FrameGroupDsl) {
        receiver.vertical(FieldMultipleChoiceContentLayout(parent, isTablet))
    }
}
