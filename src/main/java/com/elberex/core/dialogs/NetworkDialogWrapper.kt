/*
 * The dialog is shown only off Wi-Fi.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import com.elberex.core.R
import com.elberex.core.services.network.NetworkStateProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/** On Wi-Fi runs the action at once; on a mobile network asks first with the message. */
class NetworkDialogWrapper @Inject constructor(private val networkStateProvider: NetworkStateProvider) {
    fun showNetworkDialog(context: Context, message: Int, listener: DialogInterface.OnClickListener) {
        // On Wi-Fi no dialog exists, so the listener receives a null dialog along with
        // BUTTON_POSITIVE.
        if (networkStateProvider.isWifi()) return listener.onClick(null, DialogInterface.BUTTON_POSITIVE)
        // The negative button has no listener; it only dismisses, and the listener never hears it.
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(R.string.common_download_button_text, listener)
            .setNegativeButton(R.string.common_close_button, null)
            .show()
    }
}
