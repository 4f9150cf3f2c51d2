/*
 * Shows the profile's downloads as a vertical list of ComponentData rows. Each row is inflated
 * from item_profile_download and filled by Holder. The presenter feeds rows with setData and
 * redraws one row with refresh when its status or progress moves. It uses the dialog helpers to
 * ask for a quality or to confirm a deletion. A click on a row goes back to the presenter with
 * that row's data.
 */
package com.elberex.profile.screens.downloads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.dialogs.QualityDialogProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.view.image.ElberexImageView
import com.elberex.downloadable.DownloadStatus
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The downloads list: a row's image, title, status text and, while it downloads, its progress. */
class DownloadsView : AndroidView<DownloadsPresenter>() {
    /**
     * Every row gets the same item layout whatever its view type, and the presenter argument is
     * not used here.
     */
    private val adapter = object : ComponentAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>?) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_download, parent, false))
    }

    override fun getLayoutId() = R.layout.screen_profile_downloads

    /**
     * Runs from AndroidView.create right after the layout is inflated, so the list gets its layout
     * manager and adapter there.
     */
    override fun bindView(view: View) {
        view.findViewById<RecyclerView>(R.id.downloads_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    fun setData(items: List<ComponentData>) = adapter.setItems(items)

    /** With a payload, the row's own holder is bound again, not a second one that fades in over it. */
    fun refresh(position: Int) = adapter.notifyItemChanged(position, Unit)

    fun notify(text: Int) = Notifier.notify(root, text, Notifier.Length.SHORT)

    /**
     * The dialog reports the index that was picked, and that index is mapped back to a quality
     * string, so index 1 hands choose the value of qualities[1].
     */
    fun chooseQuality(downloadable: QualityDownloadable, choose: (String) -> Unit) =
        QualityDialogProvider().showQualityDialog(context, downloadable) { which, _ -> choose(downloadable.qualities[which]) }

    /**
     * delete runs only on the positive button; the negative button has no listener and only closes
     * the dialog.
     */
    fun confirmDelete(title: String?, delete: () -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setMessage(context.getString(R.string.profile_downloads_delete_message, title))
            .setPositiveButton(R.string.tests_alert_delete_button) { _, _ -> delete() }
            .setNegativeButton(R.string.tests_cancel_button, null)
            .show()
    }

    private inner class Holder(view: View) : ComponentHolder<ComponentData>(view) {
        /**
         * TitleComponent, DownloadStatusComponent and ProgressComponent are cast directly, so each
         * row must carry them; description and image use safe casts, and a missing one passes
         * null.
         */
        override fun refreshState(actualData: ComponentData) {
            val data = actualData.data
            itemView.findViewById<TextView>(R.id.download_title).text = (data[TitleComponent::class.java] as TitleComponent).title
            itemView.findViewById<TextView>(R.id.download_description).text =
                (data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            itemView.findViewById<ElberexImageView>(R.id.download_image).setImage((data[ImageComponent::class.java] as? ImageComponent)?.image)
            val status = (data[DownloadStatusComponent::class.java] as DownloadStatusComponent).status
            itemView.findViewById<ProgressBar>(R.id.download_progress_bar).let {
                // The bar shows only while the item is downloading or paused and is hidden for any
                // other status, though its progress is still set.
                it.visibility = if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSED) View.VISIBLE else View.GONE
                it.progress = (data[ProgressComponent::class.java] as ProgressComponent).count.toInt()
            }
            // The listener is set again on every bind, so a reused view reports the data it shows
            // now.
            itemView.setOnClickListener { presenter.onClick(actualData) }
        }
    }
}
