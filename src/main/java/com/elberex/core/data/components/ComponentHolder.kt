package com.elberex.core.data.components

import android.view.View
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** A holder of a row of components: actualData is the row bound last, shown by refreshState. */
abstract class ComponentHolder<D : Any>(view: View) : ScreenViewHolder<D, Presenter<*, *, *, *>>(view) {
    lateinit var actualData: D

    abstract fun refreshState(actualData: D)

    override fun bind(data: D, presenter: Presenter<*, *, *, *>?) {
        actualData = data
        refreshState(data)
    }
}
