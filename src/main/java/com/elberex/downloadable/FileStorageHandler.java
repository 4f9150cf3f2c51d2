package com.elberex.downloadable;

import java.util.List;

/**
 * Downloads the queue's head into files and tells the listeners how it goes.
 */
public interface FileStorageHandler {
    void setListeners(List<ProgressListener> listeners);

    /** Makes this the current item without starting it. */
    void addDownload(Downloadable downloadable);

    /** Starts or resumes the download of this item. */
    void download(Downloadable downloadable);

    void pause();

    boolean isPaused();

    /** Stops this item's download, if it is the current one, and keeps what is on disk. */
    void remove(Downloadable downloadable);

    /** Stops this item's download and deletes its files. */
    void delete(Downloadable downloadable);

    boolean isDownloaded(Downloadable downloadable);

    boolean isCurrentlyDownloading(Downloadable downloadable);

    long getActualSize(Downloadable downloadable);
}
