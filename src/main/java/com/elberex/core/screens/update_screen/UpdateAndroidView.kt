/*
 * Shows the app-update screen: a progress line and one button that the presenter switches between
 * the download, downloading and install states. It also shows the dialogs and notices the
 * presenter asks for. The button's click always goes to presenter.update().
 */
package com.elberex.core.screens.update_screen

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.services.Notifier
import com.elberex.core.utils.FileSizeUtils
import com.elberex.screens.types.base.view.AndroidView

class UpdateAndroidView : AndroidView<UpdatePresenter>() {
    private lateinit var progressText: TextView
    private lateinit var button: Button

    override fun getLayoutId() = R.layout.screen_update

    override fun bindView(view: View) {
        progressText = view.findViewById(R.id.update_progress)
        button = view.findViewById(R.id.update_button)
        button.setOnClickListener { presenter.update() }
    }

    /**
     * Download state: progress hidden, button enabled.
     */
    fun setDownloadButtonWithoutSize() {
        progressText.visibility = View.GONE
        button.setText(R.string.update_download_button)
        button.isEnabled = true
    }

    fun setTextOfProgressDownloadingApk(progress: Int, fileSize: Long) {
        progressText.visibility = View.VISIBLE
        // Fills update_progress_text with the interactor's current amount, the readable total size
        // and progress.
        progressText.text = context.getString(R.string.update_progress_text,
            presenter.interactor.getCurrentProgressMB(progress, fileSize), FileSizeUtils.readableFileSize(fileSize), progress)
        // The button is disabled while downloading, so a tap cannot start another download.
        button.isEnabled = false
    }

    fun setDefaultFieldAfterDownloading() {
        progressText.visibility = View.GONE
        // Install state: the button is relabelled and enabled again.
        button.setText(R.string.update_install_button)
        button.isEnabled = true
    }

    fun showNoInternetWarning() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showDialogIfUnknownSourcesError(listener: UpdatePresenter.OnDialogAccepted) =
        showDialog(R.string.update_unknown_sources_dialog_text, listener)

    fun showDialogBeforeDownloadingApk(listener: UpdatePresenter.OnDialogAccepted) =
        showDialog(R.string.update_mobile_network_dialog_text, listener)

    fun showDialogIfConnectionIsLost() {
        AlertDialog.Builder(context)
            .setMessage(R.string.update_connection_lost_dialog_text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * accepted tells a dismissal after OK apart from one by cancel, back or an outside touch. Only
     * the latter kinds reach onDismiss.
     */
    private fun showDialog(message: Int, listener: UpdatePresenter.OnDialogAccepted) {
        var accepted = false
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                accepted = true
                // accepted is set before onAccept, because the dismiss listener runs after this
                // click.
                listener.onAccept()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!accepted) listener.onDismiss() }
            .show()
    }
}
