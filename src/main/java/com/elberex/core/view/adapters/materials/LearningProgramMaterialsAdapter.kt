/*
 * Binds a list of program materials. Each row is inflated from item_program_material and filled
 * from the components its ComponentData holds, read by their class as key. A tap on a row passes
 * that row's data to the presenter. The status line shows the first case that applies of locked,
 * under check and finished, and otherwise shows progress as a percent.
 */
package com.elberex.core.view.adapters.materials

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.WasReadComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.types.base.presenter.Presenter

/** The materials of a program: name, type, and whether each is locked, under check, finished or begun. */
class LearningProgramMaterialsAdapter(presenter: Presenter<*, *, *, *>) : ComponentAdapter(presenter) {
    /**
     * The presenter must also be an OnComponentClickListener; a presenter that is not one, or
     * null, makes this cast throw when a row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?) =
        MaterialHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_program_material, parent, false),
            presenter as OnComponentClickListener)

    class MaterialHolder(view: View, listener: OnComponentClickListener) : ComponentHolder<ComponentData>(view) {
        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)
        private val state = view.findViewById<TextView>(R.id.lp_state)

        init {
            // actualData is read when the row is tapped, not when it is built, so the listener
            // gets whatever data was bound last; the second argument is always null here.
            view.setOnClickListener { listener.onComponentClick(actualData, null) }
        }

        override fun refreshState(actualData: ComponentData) {
            title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
            description.text = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            // A missing progress component gives 0, so such a row shows "0%" unless one of the
            // cases below applies.
            val progress = (actualData.data[ProgressComponent::class.java] as? ProgressComponent)?.count?.toInt() ?: 0
            val context = itemView.context
            // The order of the checks matters: a material that is both locked and read shows as
            // locked.
            state.text = when {
                IsLockComponent in actualData -> context.getString(R.string.lp_material_locked)
                IsCheckedComponent in actualData -> context.getString(R.string.common_test_results_under_check_text)
                WasReadComponent in actualData -> context.getString(R.string.lp_material_finished)
                else -> "$progress%"
            }
        }
    }
}
