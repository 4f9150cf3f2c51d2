/*
 * The five states in which the status of a download can be reported, from DOWNLOADED down to NONE.
 */
package com.elberex.downloadable;

public enum DownloadStatus {
    DOWNLOADED, DOWNLOADING, PAUSED, IN_QUEUE, NONE
}
