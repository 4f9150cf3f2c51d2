package com.elberex.core.services;

import com.elberex.downloadable.ProgressListener;

/** A screen's listener of the download queue's progress. */
public interface DownloadProgressListener extends ProgressListener {
}
