package com.elberex.downloadable;

/**
 * Events of the download in progress, delivered on the main thread. Progress is in percent.
 */
public interface ProgressListener {
    void onStart(Downloadable downloadable);

    void onProgress(Downloadable downloadable, int progress);

    void onComplete(Downloadable downloadable);

    void onStop(Downloadable downloadable);

    void onRemove(Downloadable downloadable);

    void onError(Downloadable downloadable, Throwable throwable);
}
