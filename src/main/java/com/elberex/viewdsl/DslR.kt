package com.elberex.viewdsl

import android.view.View

/** Ids of views that only the DSL layouts make; generated, so they never meet the app's R ids. */
@Suppress("ClassName")
object DslR {
    object id {
        val comment = View.generateViewId()
    }

    object idLayout {
        val commentFrame = View.generateViewId()
        val clickableFrame = View.generateViewId()
    }
}
