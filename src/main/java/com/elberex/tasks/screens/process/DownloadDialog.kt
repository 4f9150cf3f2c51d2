/*
 * Builds the upload dialog and shows it at once. It cannot be dismissed by back or by a touch
 * outside, so only its cancel button closes it and calls onCancel.
 */
package com.elberex.tasks.screens.process

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.elberex.tasks.R

/** The upload's progress dialog (upload_text, upload_progress); cancelling calls onCancel. */
object DownloadDialog {
    operator fun invoke(context: Context, onCancel: () -> Unit): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.tasks_upload_title)
        .setView(R.layout.dialog_upload)
        .setCancelable(false)
        .setNegativeButton(R.string.tasks_cancel_button) { _, _ -> onCancel() }
        .show()
}
