/*
 * Wraps a downloadable with a queue order and forwards each Downloadable getter to the wrapped
 * original. A queued item therefore reports the id, type, url, size and content of what it wraps,
 * and adds only its order.
 */
package com.elberex.downloadable;

import java.util.List;

/**
 * Wraps a downloadable with its order; wrapping another queued item wraps its original.
 */
public class SimpleQueueDownloadable implements QueueDownloadable {
    private Downloadable original;
    private int order;

    public SimpleQueueDownloadable(Downloadable downloadable, int order) {
        // Unwraps a queued item, so the wrapper stays one level deep. For example, new
        // SimpleQueueDownloadable(new SimpleQueueDownloadable(d, 1), 2) wraps d with order 2.
        this.original = downloadable instanceof QueueDownloadable
            ? ((QueueDownloadable) downloadable).getOriginalDownloadable()
            : downloadable;
        this.order = order;
    }

    /**
     * Leaves the original null. A subclass must call setOriginalDownloadable before any getter,
     * because every getter dereferences it.
     */
    protected SimpleQueueDownloadable() {
    }

    @Override
    public Downloadable getOriginalDownloadable() {
        return original;
    }

    protected void setOriginalDownloadable(Downloadable original) {
        this.original = original;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public int getId() {
        return getOriginalDownloadable().getId();
    }

    @Override
    public String getType() {
        return getOriginalDownloadable().getType();
    }

    @Override
    public String getUrl() {
        return getOriginalDownloadable().getUrl();
    }

    @Override
    public long getSize() {
        return getOriginalDownloadable().getSize();
    }

    @Override
    public List<Downloadable> getInnerContent() {
        return getOriginalDownloadable().getInnerContent();
    }

    @Override
    public boolean neededForSizeCalculation() {
        return getOriginalDownloadable().neededForSizeCalculation();
    }
}
