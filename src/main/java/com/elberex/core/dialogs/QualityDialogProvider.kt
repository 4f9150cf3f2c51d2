/*
 * Builds one entry per quality of the downloadable, each labelled with its size. The tapped index
 * and that size text go to function.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.utils.FileSizeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Lets the user choose the video quality of a download: 0 for SD, 1 for HD, with its size. */
class QualityDialogProvider {
    fun showQualityDialog(context: Context, downloadable: QualityDownloadable, function: (Int, String) -> Unit) {
        // Sizes are built in the order of qualities, so sizes[i] belongs to entry i and to the
        // index passed to function.
        val sizes = downloadable.qualities.map { FileSizeUtils.readableFileSize(downloadable.getForQuality(it).size) }
        val items = downloadable.qualities.mapIndexed { i, quality ->
            context.getString(if (quality == "hd") R.string.common_quality_hd else R.string.common_quality_sd, sizes[i])
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_quality_title)
            .setItems(items.toTypedArray()) { _, which -> function(which, sizes[which]) }
            .show()
    }
}
