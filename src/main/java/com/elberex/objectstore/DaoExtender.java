package com.elberex.objectstore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The DAO of one table of an AndroidDaoProvider, with the common reads and writes.
 */
public class DaoExtender<K, T> {
    protected final Dao<T, K> dao;
    private final AndroidDaoProvider provider;
    private final Class<T> clazz;

    public DaoExtender(AndroidDaoProvider provider, Class<T> clazz) throws SQLException {
        this.dao = provider.getDao(clazz);
        this.provider = provider;
        this.clazz = clazz;
    }

    public Dao<T, K> getDao() {
        return dao;
    }

    /** The row with this id, or null. */
    public T getObject(K id) throws SQLException {
        return dao.queryForId(id);
    }

    public List<T> getList() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * Adds the row, or replaces the one with its id. It takes the database before the DAO's lock,
     * in the order of a sync's transaction (set) on another thread, which would otherwise wait on
     * that lock while this waits on the database.
     */
    public void addObject(T item) throws SQLException {
        TransactionManager.callInTransaction(provider.getConnectionSource(), () -> dao.createOrUpdate(item));
    }

    public void addList(Collection<? extends T> items) throws SQLException {
        for (T item : items) dao.createOrUpdate(item);
    }

    /** Makes the table hold exactly these rows. */
    public void set(Collection<? extends T> items) throws SQLException {
        TableUtils.clearTable(provider.getConnectionSource(), clazz);
        addList(items);
    }

    /** Deletes the rows with these items' ids. */
    public void deleteListObjects(Collection<? extends T> items) throws SQLException {
        for (T item : items) dao.delete(item);
    }

    public boolean isNotEmpty() throws SQLException {
        return dao.countOf() > 0;
    }
}
