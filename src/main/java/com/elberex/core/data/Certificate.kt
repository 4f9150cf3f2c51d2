/*
 * Read from JSON by Gson and kept by ORMLite as a row of the certificates table.
 */
package com.elberex.core.data

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A certificate the user received; receivingDate in seconds. */
@DatabaseTable(tableName = "certificates")
class Certificate : Serializable {
    @DatabaseField(id = true)
    var id: Int = 0

    /**
     * Gson reads receiving_date; the column takes the field's name.
     */
    @SerializedName("receiving_date")
    @DatabaseField
    var receivingDate: Long = 0
}
