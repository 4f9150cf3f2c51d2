package com.elberex.core.screens.rewards_cmn.rewards_category

import com.elberex.core.data.ComponentData

/** Hears a click on a reward row and the list's pull to refresh. */
interface OnComponentClickListener {
    fun onClick(componentData: ComponentData)

    fun onRefresh()
}
