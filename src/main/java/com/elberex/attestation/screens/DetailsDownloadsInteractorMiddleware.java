package com.elberex.attestation.screens;

import com.elberex.downloadable.DownloadStatus;

/** The content of a test or interview, by its id, in the download service. */
public interface DetailsDownloadsInteractorMiddleware {
    DownloadStatus getContentDownloadStatus(int id);

    int getContentProgress(int id);

    boolean isOnline();

    boolean isConnectedWifi();

    boolean hasFreeSpace(long size);

    void download(int id);

    void downloadImmediately(int id);

    void pauseDownload();

    void resumeDownload();

    /** Stops the content's download and deletes what it has. */
    void cancelDownload(int id);
}
