package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * For an item waiting in the download queue: the positive button downloads it now, the negative
 * one takes it out of the queue; onClose gets the button.
 */
class DownloadInQueueDialog private constructor() {
    companion object {
        operator fun invoke(context: Context, onClose: (Int) -> Unit) {
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_download_in_queue_title)
                .setMessage(R.string.common_download_in_queue_text)
                .setPositiveButton(R.string.common_download_now_button) { _, which -> onClose(which) }
                .setNegativeButton(R.string.common_remove_from_queue_button) { _, which -> onClose(which) }
                .setNeutralButton(android.R.string.cancel) { _, which -> onClose(which) }
                .show()
        }
    }
}
