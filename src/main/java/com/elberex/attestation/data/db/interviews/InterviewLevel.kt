/*
 * Stored interview level built from a level DTO; it keeps the id and a name that becomes an empty
 * string when null, but not availability.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.attestation.data.dto.tests.InterviewLevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "interviews_levels")
class InterviewLevel<DTO : InterviewLevelDTO>() : Serializable {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    constructor(dto: DTO) : this() {
        id = dto.id
        name = dto.name ?: ""
    }
}
