/*
 * Lists a longread's sections for LongreadContentsPresenter. Each row shows its title, a lock
 * mark, a read mark and a highlight, all taken from the row's components, and a tap passes the row
 * and its position to the presenter.
 */
package com.elberex.learningprograms.screens.longread_contents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.WasReadComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.learning_programs.R
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView

/** The longread's sections, each with its lock and read marks; the selected one highlighted. */
class LongreadContentsView : AndroidView<LongreadContentsPresenter>() {
    private val adapter = object : ComponentAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?) =
            SectionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_longread_section, parent, false))
    }

    /**
     * The screen reuses the longread's layout, whose list has the id R.id.list.
     */
    override fun getLayoutId() = R.layout.screen_longread

    override fun bindView(view: View) {
        setTitle(context.getString(R.string.lp_longread_contents))
        view.findViewById<RecyclerView>(R.id.list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    fun setItems(items: List<ComponentData>) = adapter.setItems(items)

    private inner class SectionHolder(view: View) : ComponentHolder<ComponentData>(view) {
        override fun refreshState(actualData: ComponentData) {
            itemView.findViewById<TextView>(R.id.title).text = (actualData.data[TitleComponent::class.java] as TitleComponent).title
            // Each bind sets both marks either way, so a recycled row never keeps a mark from its
            // former item.
            show(R.id.section_lock, IsLockComponent in actualData)
            show(R.id.section_read, WasReadComponent in actualData)
            // Rows are recycled, so the unselected case sets colour 0, fully transparent, to clear
            // a highlight left by an earlier row.
            itemView.setBackgroundColor(if (IsSelectedComponent in actualData) ContextCompat.getColor(context, R.color.lp_section_selected) else 0)
            // layoutPosition is read when the tap happens, not when the row was bound.
            itemView.setOnClickListener { presenter.onSectionClick(actualData, layoutPosition) }
        }

        private fun show(id: Int, shown: Boolean) {
            // GONE frees the mark's space rather than leaving a blank.
            itemView.findViewById<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
        }
    }
}
