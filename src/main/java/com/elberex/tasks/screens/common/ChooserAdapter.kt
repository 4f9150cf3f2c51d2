/*
 * Shows ComponentData options as check boxes or radio buttons and writes the user's choice back
 * into those same objects. The caller keeps the list and reads IsCheckedComponent from it after
 * onChange.
 */
package com.elberex.tasks.screens.common

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.TitleComponent

/**
 * Options to check: several with [multipleChoice], else one at a time. Each change marks the
 * options with IsCheckedComponent, then calls [onChange].
 */
class ChooserAdapter(
    private val multipleChoice: Boolean,
    private val onChange: () -> Unit
) : RecyclerView.Adapter<ChooserAdapter.Holder>() {
    private var items: List<ComponentData> = emptyList()

    fun setItems(items: List<ComponentData>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The radio buttons are not in a group, so single choice comes only from the listener clearing
     * the other options.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(if (multipleChoice) CheckBox(parent.context) else RadioButton(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The listener is removed before isChecked is set, so rebinding a reused view does not
        // fire it and change the wrong item.
        holder.button.setOnCheckedChangeListener(null)
        holder.button.text = (item.data[TitleComponent::class.java] as? TitleComponent)?.title
        holder.button.isChecked = item.contains(IsCheckedComponent)
        // In single choice every option is cleared first and the whole list is rebound, so only
        // the clicked option stays checked, and unchecking it leaves none checked.
        holder.button.setOnCheckedChangeListener { _, checked ->
            if (!multipleChoice) items.forEach { it -= IsCheckedComponent }
            if (checked) item += IsCheckedComponent else item -= IsCheckedComponent
            if (!multipleChoice) notifyDataSetChanged()
            onChange()
        }
    }

    class Holder(val button: CompoundButton) : RecyclerView.ViewHolder(button)
}
