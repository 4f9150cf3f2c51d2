/*
 * Puts a gap of marginDp, converted with dp, above each list row except the first.
 */
package com.elberex.tasks.screens.process.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.dp

/** Leaves [marginDp] between a list's rows. */
class MarginsBetweenItemsItemDecoration(private val marginDp: Float) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and an unknown position (NO_POSITION, -1) get no offset.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = view.dp(marginDp)
    }
}
