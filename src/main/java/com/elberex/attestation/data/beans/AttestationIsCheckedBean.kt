package com.elberex.attestation.data.beans

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A test whose checked result the user has seen. */
@DatabaseTable(tableName = "attestation_is_checked")
class AttestationIsCheckedBean() {
    @DatabaseField(id = true)
    var id: Int = 0

    constructor(id: Int) : this() {
        this.id = id
    }
}
