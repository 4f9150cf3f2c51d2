package com.elberex.core.data.components

import com.elberex.core.data.ComponentData

/** Hears a click on a row of components; argument names what was clicked in it. */
interface OnComponentClickListener {
    fun onComponentClick(item: ComponentData, argument: String?)
}
