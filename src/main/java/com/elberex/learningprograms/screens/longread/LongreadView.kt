/*
 * Shows a longread as a vertical list of pages and turns reading into progress reports for the
 * presenter. When a scroll settles, the page at the top is credited with the share of it that has
 * come into view, and the next button credits the page fully. Both go through report, which keeps
 * the larger percent, stamps the time and passes the row with its source tag. The pages menu item
 * hands the top page to the presenter, and an image tap is forwarded as its own event.
 */
package com.elberex.learningprograms.screens.longread

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.toHtml
import com.elberex.learning_programs.R
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView
import java.io.File

/**
 * The longread's pages, one a row: title, image, text and the button to the next page. A scroll
 * that stops reports how much of the top page was seen.
 */
class LongreadView : AndroidView<LongreadPresenter>() {
    private val list by bind<RecyclerView>(R.id.list)
    /**
     * The cast holds only after bindView has installed a LinearLayoutManager.
     */
    private val manager get() = list.layoutManager as LinearLayoutManager

    private val adapter = object : ComponentAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?) =
            PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_longread_page, parent, false))
    }

    override fun getLayoutId() = R.layout.screen_longread

    override fun getMenuResourceId() = R.menu.menu_longread

    override fun bindView(view: View) {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the idle state reports, so one drag or fling gives one report.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // When no item is visible the position is negative, and nothing is reported.
                val position = manager.findFirstVisibleItemPosition().takeIf { it >= 0 } ?: return
                val page = manager.findViewByPosition(position) ?: return
                // The seen share runs from the page's top to the list's bottom. A list of 1000 px
                // with a page top of -500 and a page height of 2000 gives 1500 * 100 / 2000 = 75.
                // A short page fully shown can exceed 100, and report clamps it.
                report(adapter.getItem(position), (list.height - page.top) * 100f / page.height, "scroll")
            }
        })
    }

    fun setItems(items: List<ComponentData>) = adapter.setItems(items)

    fun scrollToPosition(position: Int) = manager.scrollToPositionWithOffset(position, 0)

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId != R.id.pages || adapter.itemCount == 0) return false
        // coerceAtLeast(0) turns a missing first visible position into the first page.
        presenter.onPagesMenuClick(adapter.getItem(manager.findFirstVisibleItemPosition().coerceAtLeast(0)))
        return true
    }

    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return false
    }

    /** The page's progress only grows; the event carries when it happened. */
    private fun report(item: ComponentData, percent: Float, argument: String) {
        val progress = item.data[ProgressComponent::class.java] as ProgressComponent
        // The component is changed in place, so the row keeps the highest percent seen and later
        // reports can't lower it. The cast expects every row to carry a ProgressComponent, which
        // loadPages adds.
        progress.count = maxOf(progress.count, percent.coerceIn(0f, 100f))
        item += TimestampComponent(System.currentTimeMillis())
        presenter.onComponentClick(item, argument)
    }

    private inner class PageHolder(view: View) : ComponentHolder<ComponentData>(view) {
        override fun refreshState(actualData: ComponentData) {
            itemView.findViewById<TextView>(R.id.title).text = (actualData.data[TitleComponent::class.java] as TitleComponent).title
            itemView.findViewById<TextView>(R.id.description).text =
                (actualData.data[DescriptionComponent::class.java] as DescriptionComponent).description.orEmpty().toHtml()
            val image = (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image
            itemView.findViewById<ImageView>(R.id.image).apply {
                visibility = if (image == null) View.GONE else View.VISIBLE
                // The bitmap is decoded from the local file on each bind. With no image, the view
                // is hidden and its bitmap cleared.
                setImageBitmap(image?.url?.let { path -> File(path).inputStream().use { BitmapFactory.decodeStream(it) } })
                setOnClickListener { presenter.onComponentClick(actualData, "image_click") }
            }
            itemView.findViewById<Button>(R.id.page_next).apply {
                setText(if (IsLastComponent in actualData) R.string.lp_longread_finish else R.string.lp_longread_next)
                // Pressing next or finish credits the page with 100 percent.
                setOnClickListener { report(actualData, 100f, "btn_click") }
            }
        }
    }
}
