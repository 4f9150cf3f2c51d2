package com.elberex.discover.data.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Whether a discover item is still new to the user. */
@DatabaseTable(tableName = "discover_is_new")
public class DiscoverIsNewBean {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public boolean isNew;
}
