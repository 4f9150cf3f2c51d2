/*
 * Of all the listener events, only onComplete does anything here; start, progress, stop, remove
 * and error events pass through without effect.
 */
package com.elberex.downloadable;

/**
 * The queue's own listener: a completed item leaves the queue and the next one starts.
 */
public class DownloadQueueProgressListener implements ProgressListener {
    private final DownloadQueue queue;

    public DownloadQueueProgressListener(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onStart(Downloadable downloadable) {
    }

    @Override
    public void onProgress(Downloadable downloadable, int progress) {
    }

    @Override
    public void onComplete(Downloadable downloadable) {
        queue.itemCompleted(downloadable);
    }

    @Override
    public void onStop(Downloadable downloadable) {
    }

    @Override
    public void onRemove(Downloadable downloadable) {
    }

    @Override
    public void onError(Downloadable downloadable, Throwable throwable) {
    }
}
