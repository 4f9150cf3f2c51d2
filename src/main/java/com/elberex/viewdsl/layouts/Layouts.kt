package com.elberex.viewdsl.layouts

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.elberex.viewdsl.ViewDsl

/** A FrameLayout being built by the DSL; its children are stacked. */
class FrameGroupDsl(context: Context) : FrameLayout(context), ViewDsl

/** A vertical LinearLayout being built by the DSL. */
class LinearLayoutDsl(context: Context) : LinearLayout(context), ViewDsl {
    init {
        orientation = VERTICAL
    }
}
