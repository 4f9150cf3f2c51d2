/*
 * Keeps its own list of ComponentData rows and binds each row to a holder from the subclass's
 * three-argument onCreateViewHolder. That method and bind both receive the presenter given at
 * construction, which may be null.
 */
package com.elberex.core.data.components

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** A list of rows of components; each row's holder comes from onCreateViewHolder with the presenter. */
abstract class ComponentAdapter(private val presenter: Presenter<*, *, *, *>? = null) :
    RecyclerView.Adapter<ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>>() {
    private val items = mutableListOf<ComponentData>()

    abstract fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>

    /**
     * Forwards RecyclerView's two-argument call to the abstract one, adding the presenter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateViewHolder(parent, viewType, presenter)

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) =
        holder.bind(items[position], presenter)

    override fun getItemCount() = items.size

    fun getItem(position: Int): ComponentData = items[position]

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not show. Every change rebinds all rows.
     */
    fun setItems(items: List<ComponentData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends after the current rows, then rebinds all of them.
     */
    fun addAll(items: List<ComponentData>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
