/*
 * Holds one content item's id and size, reads its download status from the interactor and pushes
 * matching states to the view. Before use, bind the view and interactor, set the dialog listener,
 * and call setTestData or setInterviewData. The caller registers the listener from
 * getProgressListener with the download service. Clicks choose an action from the current status.
 * Start and progress events update the view directly, and every other event for this content
 * rereads the status through setDownloadStatus.
 */
package com.elberex.attestation.screens;

import com.elberex.attestation.data.beans.downloadable.TestDownloadable;
import com.elberex.core.services.DownloadProgressListener;
import com.elberex.core.utils.FileSizeUtils;
import com.elberex.downloadable.Downloadable;

/**
 * The logic of the content download button of a test or interview: a click downloads, pauses,
 * resumes or asks to delete by the content's status; the download service's events set the
 * button's state.
 */
public class DetailsDownloadsPresenterMiddleware {

    public interface OnDialogListener {
        void onHasContent();

        void onDownload();

        void onDownloadImmediately();

        void onDelete();
    }

    private DetailsDownloadsViewMiddlewareInterface view;
    private DetailsDownloadsInteractorMiddleware interactor;
    private OnDialogListener dialogListener;
    private int id;
    /**
     * Id carried by service events: equal to id for tests and -id for interviews, while every
     * interactor call uses id.
     */
    private int downloadableId;
    private long size;

    /**
     * Events for other downloads reach this listener too; isContent filters them out.
     */
    private final DownloadProgressListener progressListener = new DownloadProgressListener() {
        @Override
        public void onStart(Downloadable downloadable) {
            if (isContent(downloadable)) view.setDownloadContentInProgressState();
        }

        @Override
        public void onProgress(Downloadable downloadable, int progress) {
            if (isContent(downloadable)) showProgress(progress);
        }

        @Override
        public void onComplete(Downloadable downloadable) {
            if (isContent(downloadable)) setDownloadStatus();
        }

        @Override
        public void onStop(Downloadable downloadable) {
            if (isContent(downloadable)) setDownloadStatus();
        }

        @Override
        public void onRemove(Downloadable downloadable) {
            if (isContent(downloadable)) setDownloadStatus();
        }

        @Override
        public void onError(Downloadable downloadable, Throwable throwable) {
            if (isContent(downloadable)) setDownloadStatus();
        }
    };

    public void bind(DetailsDownloadsViewMiddlewareInterface view) {
        this.view = view;
    }

    public void bind(DetailsDownloadsInteractorMiddleware interactor) {
        this.interactor = interactor;
    }

    public void setDialogListener(OnDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public DownloadProgressListener getProgressListener() {
        return progressListener;
    }

    public void setTestData(int id, long size) {
        this.id = id;
        this.downloadableId = id;
        this.size = size;
    }

    /** Interviews' content goes by the negative id (TestDownloadable). */
    public void setInterviewData(int id, long size) {
        setTestData(id, size);
        this.downloadableId = -id;
    }

    private boolean isContent(Downloadable downloadable) {
        // Ignores events until an interactor is bound and matches only a TestDownloadable with the
        // stored id, e.g. for interview 12 only id -12 counts.
        return interactor != null && downloadable instanceof TestDownloadable && downloadable.getId() == downloadableId;
    }

    private void showProgress(int progress) {
        // Derives the done bytes from the percent in integer math, e.g. size 2000000 at 37 gives
        // 740000; multiplying first keeps precision, and long size avoids int overflow.
        view.setDownloadContentProgress(progress, FileSizeUtils.readableFileSize(size),
                FileSizeUtils.readableFileSize(size * progress / 100));
    }

    public void setDownloadStatus() {
        // Needs view and interactor bound; NONE and any unlisted status fall to the plain download
        // state.
        switch (interactor.getContentDownloadStatus(id)) {
            case DOWNLOADED:
                view.setDownloadContentDownloadedState();
                break;
            case DOWNLOADING:
                view.setDownloadContentInProgressState();
                showProgress(interactor.getContentProgress(id));
                break;
            case PAUSED:
                view.setDownloadContentPausedState();
                showProgress(interactor.getContentProgress(id));
                break;
            case IN_QUEUE:
                view.setDownloadContentInQueueState();
                break;
            default:
                view.setDownloadContentDownloadState();
        }
    }

    public void onDownloadContentClick() {
        // Downloaded or queued content asks before deleting; a running download pauses; paused
        // content resumes only when online.
        switch (interactor.getContentDownloadStatus(id)) {
            case DOWNLOADED:
                view.showAlertDeleteContent();
                break;
            case IN_QUEUE:
                view.showAlertDeleteFromQueueContent();
                break;
            case DOWNLOADING:
                // pauseDownload takes no id, so it pauses the service as a whole, not just this
                // item.
                interactor.pauseDownload();
                break;
            case PAUSED:
                if (interactor.isOnline()) {
                    interactor.resumeDownload();
                } else {
                    view.showNoNetworkNotification();
                }
                break;
            default:
                // Checks run in this order, so being offline outranks low space; a mobile-only
                // connection asks first, and confirming calls onAlertMobileNetworkPositiveClick.
                if (!interactor.isOnline()) {
                    view.showNoNetworkNotification();
                } else if (!interactor.hasFreeSpace(size)) {
                    view.showNoFreeSpaceNotification();
                } else if (!interactor.isConnectedWifi()) {
                    view.showAlertMobileNetwork();
                } else {
                    download();
                }
        }
    }

    /**
     * Needs the dialog listener set; the status is reread after queuing so the button shows what
     * the service reports at once.
     */
    private void download() {
        dialogListener.onDownload();
        interactor.download(id);
        setDownloadStatus();
    }

    public void onAlertMobileNetworkPositiveClick() {
        download();
    }

    /**
     * The view is reset to the download state directly rather than from a reread status.
     */
    public void onAlertDeleteContentPositiveClick() {
        interactor.cancelDownload(id);
        view.setDownloadContentDownloadState();
        dialogListener.onDelete();
    }

    public void onAlertHasContentClick() {
        dialogListener.onHasContent();
    }

    public void onDownloadNowClick() {
        dialogListener.onDownloadImmediately();
        interactor.downloadImmediately(id);
        setDownloadStatus();
    }
}
