package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup

/** What every view built by the DSL can set on itself. */
interface ViewDsl {
    private val self get() = this as View

    fun padding(left: Int, top: Int, right: Int, bottom: Int) = self.setPadding(left, top, right, bottom)

    fun paddingTop(value: Int) = self.setPadding(self.paddingLeft, value, self.paddingRight, self.paddingBottom)

    fun marginBottom(value: Int) {
        (self.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = value
    }

    fun width(value: Int) {
        self.layoutParams.width = value
    }

    fun height(value: Int) {
        self.layoutParams.height = value
    }

    /** A colour or drawable resource as the background. */
    fun background(resource: Int) = self.setBackgroundResource(resource)
}
