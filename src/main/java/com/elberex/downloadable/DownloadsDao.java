/*
 * A DaoExtender for the queue table, keyed by string, that throws SQLException when its DAO cannot
 * be built.
 */
package com.elberex.downloadable;

import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;

public class DownloadsDao extends DaoExtender<String, DatabaseQueueDownloadable> {
    public DownloadsDao(AndroidDownloadsDaoProvider provider) throws SQLException {
        super(provider, DatabaseQueueDownloadable.class);
    }
}
