/*
 * Renders reward rows built as ComponentData. Each row's data map holds optional components, and
 * which ones are present decides the layout, the visible marks and the texts. The header row,
 * marked by IsGroupComponent, uses its own layout and fills only the title and description. Pull
 * to refresh goes to the presenter, setData replaces the rows and ends the refresh spinner, and a
 * row click hands the row's data to the presenter.
 */
package com.elberex.core.screens.rewards_cmn.rewards_category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.core.R
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.view.image.ElberexImageView
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView

/** The rewards list: a score header row, then a row a reward; pulled down, it asks for a refresh. */
class RewardsCategoryAndroidView : AndroidView<RewardsCategoryPresenter>() {
    private lateinit var refresh: SwipeRefreshLayout

    private val adapter = object : ComponentAdapter() {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
        override fun getItemViewType(position: Int) =
            if (IsGroupComponent in getItem(position)) R.layout.item_reward_header else R.layout.item_reward

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?) =
            RewardHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun getLayoutId() = R.layout.screen_rewards_category

    override fun bindView(view: View) {
        refresh = view.findViewById(R.id.rewards_refresh)
        refresh.setOnRefreshListener { presenter.onRefresh() }
        view.findViewById<RecyclerView>(R.id.rewards_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    fun setData(data: List<ComponentData>) {
        // Ends the spinner whenever new rows arrive, including after a refresh.
        refresh.isRefreshing = false
        adapter.setItems(data)
    }

    private inner class RewardHolder(view: View) : ComponentHolder<ComponentData>(view) {
        override fun refreshState(actualData: ComponentData) {
            // Every row, the header included, has to carry a TitleDescriptionComponent, or this
            // hard cast throws.
            val text = actualData.data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent
            find<TextView>(R.id.reward_title).text = text.title
            find<TextView>(R.id.reward_description).let { name ->
                name.text = text.description
                text.color?.let { name.setTextColor(it) }
            }
            // Header rows stop after the title and description.
            if (IsGroupComponent in actualData) return
            (actualData.data[ImageErrorDescComponent::class.java] as? ImageErrorDescComponent)?.let {
                // The image is set only when the row has an ImageErrorDescComponent; a row without
                // an ImageComponent passes a null image.
                find<ElberexImageView>(R.id.reward_image)
                    .setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image, it.errorDesc)
            }
            val category = actualData.data[CategoryComponent::class.java] as? CategoryComponent
            find<TextView>(R.id.reward_category).text = category?.category
            // The category label is hidden when the row has no CategoryComponent.
            show(R.id.reward_category, category != null)
            // Each mark shows only when its component is in the row.
            show(R.id.reward_new, IsNewComponent in actualData)
            show(R.id.reward_comment, HasCommentComponent in actualData)
            show(R.id.reward_lock, IsLockComponent in actualData)
            // The listener is set again on each bind, so it sends the data of the row now shown.
            itemView.setOnClickListener { presenter.onClick(actualData) }
        }

        private fun <T : View> find(id: Int): T = itemView.findViewById(id)

        private fun show(id: Int, shown: Boolean) {
            find<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
        }
    }
}
