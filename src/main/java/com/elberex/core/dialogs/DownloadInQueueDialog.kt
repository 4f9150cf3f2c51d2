package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks what to do with an item waiting in the download queue; the callback hears the button. */
class DownloadInQueueDialog private constructor() {
    companion object {
        operator fun invoke(context: Context, onClick: (Int) -> Unit) {
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_download_status_queue)
                .setMessage(R.string.common_download_in_queue_alert_text)
                .setPositiveButton(R.string.common_download_now_button) { _, which -> onClick(which) }
                .setNegativeButton(R.string.common_remove_from_queue_button) { _, which -> onClick(which) }
                .setNeutralButton(R.string.common_close_button) { _, which -> onClick(which) }
                .show()
        }
    }
}
