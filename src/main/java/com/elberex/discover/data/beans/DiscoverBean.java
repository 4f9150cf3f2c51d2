/*
 * An ORMLite row of the discover table, keyed by its id, with a name and an indexed category id
 * for lookups by category.
 */
package com.elberex.discover.data.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** An item of the discover feed. */
@DatabaseTable(tableName = "discover")
public class DiscoverBean {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField(index = true)
    public int categoryId;
}
