package com.elberex.downloadable;

/**
 * A queued item: the downloadable it wraps and its place in the queue.
 */
public interface QueueDownloadable extends Downloadable {
    Downloadable getOriginalDownloadable();

    int getOrder();
}
