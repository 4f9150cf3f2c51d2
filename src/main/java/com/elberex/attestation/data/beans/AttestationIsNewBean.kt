package com.elberex.attestation.data.beans

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A test or interview the user has seen: it is new no more, whatever the server says. */
@DatabaseTable(tableName = "attestation_is_new")
class AttestationIsNewBean() {
    @DatabaseField(id = true)
    var key: String = ""

    constructor(type: String, id: Int) : this() {
        key = "$type#$id"
    }
}
