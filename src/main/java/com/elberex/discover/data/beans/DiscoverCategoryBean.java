/*
 * An ORMLite row of the discover_category table: a category name under its id as primary key.
 */
package com.elberex.discover.data.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A category of the discover feed. */
@DatabaseTable(tableName = "discover_category")
public class DiscoverCategoryBean {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String name;
}
