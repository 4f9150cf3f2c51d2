package com.elberex.objectstore;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The DAO of one table of an AndroidDaoProvider, with the common reads and writes.
 */
public class DaoExtender<K, T> {
    protected final Dao<T, K> dao;

    public DaoExtender(AndroidDaoProvider provider, Class<T> clazz) throws SQLException {
        this.dao = provider.getDao(clazz);
    }

    public Dao<T, K> getDao() {
        return dao;
    }
}
