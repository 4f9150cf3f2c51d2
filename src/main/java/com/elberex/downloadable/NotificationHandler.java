package com.elberex.downloadable;

/**
 * Lets a module name its downloads in the download notification.
 */
public interface NotificationHandler {
    /** The notification's title for this downloadable, or null when it is not this module's. */
    String getTitle(Downloadable downloadable);
}
