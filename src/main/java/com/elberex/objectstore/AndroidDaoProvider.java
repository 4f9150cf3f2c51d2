/*
 * Opens an app database through ORMLite and builds its schema from the classes a subclass lists in
 * getTables. Creation adds any missing table. An upgrade drops every listed table and recreates
 * them, so all stored rows are lost.
 */
package com.elberex.objectstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * One ORMLite database of the app: creates a table for each class of getTables, and on a new
 * version drops them and creates them again.
 */
public abstract class AndroidDaoProvider extends OrmLiteSqliteOpenHelper {

    public AndroidDaoProvider(Context context, String databaseName,
                              SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    protected abstract Class<?>[] getTables();

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : getTables()) {
                // Tables that already exist are kept.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLException is checked and the override can't declare it, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : getTables()) {
                // true makes dropTable ignore errors, such as a table that does not exist yet.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
