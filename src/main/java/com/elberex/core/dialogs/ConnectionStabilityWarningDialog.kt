/*
 * Shows the dialog as soon as the object is built and keeps no reference to it.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.utils.FileSizeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Warns, as it is made, that the connection is unstable; the callback hears the button. */
class ConnectionStabilityWarningDialog(context: Context, size: Long? = null, onClick: (Int) -> Unit) {
    init {
        val download = context.getString(R.string.common_download_button_text)
        // The negative label is the download text, then a comma and the readable size when size is
        // given, otherwise the download text alone.
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.common_connection_unstable_alert_text)
            .setPositiveButton(R.string.common_open_online_button) { _, which -> onClick(which) }
            .setNegativeButton(size?.let { download + ", " + FileSizeUtils.readableFileSize(it) } ?: download) { _, which -> onClick(which) }
            .show()
    }
}
