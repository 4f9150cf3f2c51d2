package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks before a download on a network that may cost: the positive button goes on. */
class NetworkDialogWrapper {
    fun showNetworkDialog(context: Context, @StringRes message: Int, onPositive: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onPositive)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
