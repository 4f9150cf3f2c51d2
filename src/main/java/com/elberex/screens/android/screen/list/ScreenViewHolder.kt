package com.elberex.screens.android.screen.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row's holder: bind shows the row's data; the presenter is the list screen's, if given. */
abstract class ScreenViewHolder<D, P>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: D, presenter: P?)
}
