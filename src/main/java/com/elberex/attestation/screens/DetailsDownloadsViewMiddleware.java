/*
 * Drives the download button and its related dialogs and notices on a test or interview details
 * screen. The constructor binds this view to the presenter middleware and routes every button
 * click to it. The presenter then calls the set...State methods to restyle the button and the
 * show... methods to raise alerts, and each alert sends the user's choice back through a presenter
 * callback. The isInterview flag only changes which strings the delete and has-content alerts
 * display. Every inflater, dialog and notice takes its Context from the root view.
 */
package com.elberex.attestation.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.elberex.attestation.R;
import com.elberex.core.dialogs.DownloadInQueueDialog;
import com.elberex.core.dialogs.NetworkDialogWrapper;
import com.elberex.core.services.Notifier;
import com.elberex.core.view.ElberexButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DetailsDownloadsViewMiddleware implements DetailsDownloadsViewMiddlewareInterface {

    private final DetailsDownloadsPresenterMiddleware presenterMiddleware;
    private final View rootView;
    private final ElberexButton button;
    /**
     * Chooses interview wording over test wording in showAlertDeleteContent and
     * showAlertHasContent; it has no other effect.
     */
    private final boolean isInterview;
    private final NetworkDialogWrapper networkDialogWrapper;


    public DetailsDownloadsViewMiddleware(@NonNull final DetailsDownloadsPresenterMiddleware presenterMiddleware,
                                          @NonNull final View rootView,
                                          @NonNull final ElberexButton button,
                                          final boolean isInterview,
                                          @NonNull final NetworkDialogWrapper networkDialogWrapper) {
        this.presenterMiddleware = presenterMiddleware;
        this.networkDialogWrapper = networkDialogWrapper;
        this.presenterMiddleware.bind(this);

        this.rootView = rootView;
        this.button = button;
        // Clicks carry no state here: whatever state the button currently shows, a tap always
        // calls onDownloadContentClick.
        this.button.setOnClickListener(view -> this.presenterMiddleware.onDownloadContentClick());
        this.isInterview = isInterview;
    }

    @Override
    public void showDownloadContentButton() {
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDownloadContentButton() {
        button.setVisibility(View.GONE);
    }

    private int color(@ColorRes final int colorId) {
        return ContextCompat.getColor(rootView.getContext(), colorId);
    }

    /**
     * The two resting states differ in both fill and progress: the "download" state resets
     * progress to 0 on a filled background, and the downloaded state sets it to 100 on an outlined
     * one.
     */
    @Override
    public void setDownloadContentDownloadState() {
        button.setLeftDrawable(R.drawable.download);
        button.setText(R.string.tests_content_download_button);
        button.setProgress(0);
        button.setBackground(ElberexButton.BACKGROUND_FILLED);
    }

    @Override
    public void setDownloadContentDownloadedState() {
        button.setLeftDrawable(R.drawable.attestation_delete_content);
        button.setText(R.string.common_downloaded_push_text);
        button.setProgress(100);
        button.setBackground(ElberexButton.BACKGROUND_OUTLINED);
    }

    /**
     * The in-progress and paused states change only the icon and text, so progress and background
     * stay as they were last set.
     */
    @Override
    public void setDownloadContentInProgressState() {
        button.setLeftDrawable(R.drawable.download_pause);
        button.setText(R.string.tests_content_dwnld_pause_button);
    }

    @Override
    public void setDownloadContentPausedState() {
        button.setLeftDrawable(R.drawable.start);
        button.setText(R.string.tests_content_dwnld_resum_button);
    }

    /**
     * Only progress reaches the button, on the same 0-100 scale the downloaded state uses, so a
     * value of 45 fills it a little under half.
     */
    @Override
    public void setDownloadContentProgress(final int progress, final String wholeSize, final String progressSize) {
        button.setProgress(progress);
    }

    /**
     * A queued download shows zero progress and a close icon, but a tap still goes to
     * onDownloadContentClick like every other state.
     */
    @Override
    public void setDownloadContentInQueueState() {
        button.setProgress(0);
        button.setLeftDrawable(R.drawable.close);
        button.setText(R.string.common_download_status_queue);
    }

    @Override
    public void showAlertDeleteContent() {
        // Test strings are the default; isInterview replaces both the title and the message
        // together.
        @StringRes int title = R.string.tests_test_del_fr_device_alert_text_part1;
        @StringRes int message = R.string.tests_test_del_fr_device_alert_text_part2;
        if (isInterview) {
            title = R.string.tests_inter_del_fr_device_alert_text;
            message = R.string.tests_inter_del_fr_device_alert_text_part_2;
        }

        // The view is inflated with a null parent because the dialog supplies its own container;
        // the message is parsed as HTML, so its string resource may carry markup.
        View customWarningDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_has_content, null);
        ((TextView) customWarningDialogView.findViewById(R.id.title)).setText(getContext().getString(title));
        ((TextView) customWarningDialogView.findViewById(R.id.message)).setText(Html.fromHtml(getContext().getString(message)));
        ImageView imageView = customWarningDialogView.findViewById(R.id.pic);
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary));

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setView(customWarningDialogView);
        // Only the delete button reaches the presenter; cancelling simply dismisses the dialog, so
        // the presenter is told nothing.
        builder.setPositiveButton(R.string.tests_alert_delete_button,
                (dialog, which) -> presenterMiddleware.onAlertDeleteContentPositiveClick());
        builder.setNegativeButton(R.string.tests_cancel_button,
                ((dialog, which) -> dialog.dismiss()));
        builder.show();
    }

    @Override
    public void showAlertHasContent() {
        @StringRes int title = R.string.tests_test_imgs_in_test_alert_text;
        @StringRes int message = R.string.tests_load_cont_in_test_alert_text;
        if (isInterview) {
            title = R.string.tests_inter_imgs_in_test_alert_text;
            message = R.string.tests_load_cont_in_inter_alert_text;
        }

        View customWarningDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_has_content, null);
        ((TextView) customWarningDialogView.findViewById(R.id.title)).setText(getContext().getString(title));
        ((TextView) customWarningDialogView.findViewById(R.id.message)).setText(Html.fromHtml(getContext().getString(message)));
        ImageView imageView = customWarningDialogView.findViewById(R.id.pic);
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary));

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setView(customWarningDialogView);
        // The single OK button notifies the presenter before dismissing; closing the dialog any
        // other way, such as with back, skips onAlertHasContentClick.
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    presenterMiddleware.onAlertHasContentClick();
                    dialog.dismiss();
                });
        builder.show();
    }

    @Override
    public void showAlertMobileNetwork() {
        // The mobile-data warning is delegated to the wrapper, and only its positive choice is
        // routed to the presenter.
        networkDialogWrapper.showNetworkDialog(
                getContext(),
                R.string.common_3g_download_charge_limit_alert_text,
                (dialog, which) -> presenterMiddleware.onAlertMobileNetworkPositiveClick());
    }

    @Override
    public void showNoNetworkNotification() {
        Notifier.notify(rootView, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG);
    }

    @Override
    public void showNoFreeSpaceNotification() {
        Notifier.notify(rootView, R.string.common_no_free_space, Notifier.Length.LONG);
    }

    @Override
    public void showAlertDeleteFromQueueContent() {
        // The Kotlin callback receives the pressed button. Negative reuses the delete-confirmation
        // path, positive starts the download now, and any other value is ignored; returning null
        // satisfies the Unit return type.
        DownloadInQueueDialog.Companion.invoke(getContext(), close -> {
            if (close == DialogInterface.BUTTON_NEGATIVE) {
                presenterMiddleware.onAlertDeleteContentPositiveClick();
            } else if (close == DialogInterface.BUTTON_POSITIVE) {
                presenterMiddleware.onDownloadNowClick();
            }
            return null;
        });
    }

    /**
     * Every dialog, inflater and string lookup in this view resolves through the root view's
     * context.
     */
    private Context getContext() {
        return rootView.getContext();
    }
}
