/*
 * Stored test level built from the level DTO that interview levels share. The constructor keeps
 * id, name and availability, turning a null name into an empty string and a null availability into
 * false.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.attestation.data.dto.tests.InterviewLevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A level of tests; its tests start only while it is available. */
@DatabaseTable(tableName = "tests_levels")
class TestLevel() : Serializable {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var isAvailable: Boolean = false

    constructor(dto: InterviewLevelDTO) : this() {
        id = dto.id
        name = dto.name ?: ""
        isAvailable = dto.isAvailable ?: false
    }
}
