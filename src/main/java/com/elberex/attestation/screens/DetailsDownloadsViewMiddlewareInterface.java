/*
 * Screen-side calls for the content download button: one setter per download state, a progress
 * setter taking the percent plus total and done sizes already formatted as text, and the alerts
 * and notifications a click can lead to.
 */
package com.elberex.attestation.screens;

/** The content download button and its alerts, as the presenter middleware drives them. */
public interface DetailsDownloadsViewMiddlewareInterface {
    void showDownloadContentButton();

    void hideDownloadContentButton();

    void setDownloadContentDownloadState();

    void setDownloadContentDownloadedState();

    void setDownloadContentInProgressState();

    void setDownloadContentPausedState();

    void setDownloadContentProgress(int progress, String wholeSize, String progressSize);

    void setDownloadContentInQueueState();

    void showAlertDeleteContent();

    void showAlertHasContent();

    void showAlertMobileNetwork();

    void showNoNetworkNotification();

    void showNoFreeSpaceNotification();

    void showAlertDeleteFromQueueContent();
}
