/*
 * Names the "downloads" database for AndroidDaoProvider and declares its only table class,
 * DatabaseQueueDownloadable, which holds the download queue.
 */
package com.elberex.downloadable;

import android.content.Context;

import com.elberex.objectstore.AndroidDaoProvider;

/**
 * The downloads database, holding the stored queue.
 */
public class AndroidDownloadsDaoProvider extends AndroidDaoProvider {
    public AndroidDownloadsDaoProvider(Context context) {
        super(context, "downloads", null, 1);
    }

    @Override
    protected Class<?>[] getTables() {
        return new Class<?>[] { DatabaseQueueDownloadable.class };
    }
}
