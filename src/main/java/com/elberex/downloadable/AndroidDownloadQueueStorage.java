/*
 * Stores the download queue as ORMLite rows of DatabaseQueueDownloadable, with the text "type#id"
 * from DatabaseQueueDownloadable.keyOf as primary key and an order column. Each method runs one
 * query and wraps any SQLException in an IllegalStateException, so callers meet database failures
 * as unchecked exceptions.
 */
package com.elberex.downloadable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the queue in the downloads database, one row an item, keyed by type and id.
 */
public class AndroidDownloadQueueStorage implements DownloadQueueStorage {
    private final Dao<DatabaseQueueDownloadable, String> dao;

    public AndroidDownloadQueueStorage(DownloadsDao downloadsDao) {
        this.dao = downloadsDao.getDao();
    }

    @Override
    public void add(Key key, QueueDownloadable item, int order) {
        try {
            // The row key is built from the item itself; an existing row with that key is
            // replaced, so adding an item twice leaves one row with the newer order.
            dao.createOrUpdate(new DatabaseQueueDownloadable(item, order));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void updateOrder(Key key, int order) {
        try {
            UpdateBuilder<DatabaseQueueDownloadable, String> update = dao.updateBuilder();
            // Matches rows by the key column; a key with no row changes nothing and raises
            // nothing.
            update.updateColumnValue(DatabaseQueueDownloadable.COLUMN_ORDER, order)
                .where().eq(DatabaseQueueDownloadable.COLUMN_KEY, DatabaseQueueDownloadable.keyOf(key));
            update.update();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int orderOf(Key key) {
        try {
            DatabaseQueueDownloadable row = dao.queryForId(DatabaseQueueDownloadable.keyOf(key));
            return row == null ? -1 : row.getOrder();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void remove(Key key) {
        try {
            // Deleting a key that has no row is not an error.
            dao.deleteById(DatabaseQueueDownloadable.keyOf(key));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<QueueDownloadable> getAll() {
        try {
            // The query gives DatabaseQueueDownloadable rows, lowest order first; copying them
            // into a new list gives the List<QueueDownloadable> type the interface asks for.
            return new ArrayList<>(dao.queryBuilder().orderBy(DatabaseQueueDownloadable.COLUMN_ORDER, true).query());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
