/*
 * Defines the ORMLite row for the "interviews" table. Its secondary constructor fills the row from
 * an AttestationItemDTO and the level already loaded.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.attestation.data.dto.tests.AttestationItemDTO
import com.elberex.attestation.data.dto.tests.InterviewLevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "interviews")
open class Interview : Serializable {

    @DatabaseField
    var isFavorite: Boolean = false

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var description: String = ""

    /**
     * Marked as the primary key and copied from the DTO id, which becomes 0 when that id is null.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @Deprecated("do not use foreign keys, use levelId instead")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    var level: InterviewLevel<InterviewLevelDTO>? = null

    @DatabaseField
    var levelId: Int? = null

    @DatabaseField
    var isNew = false

    @DatabaseField
    var order: Int = 0

    @DatabaseField
    var updatedAt: Long = 0

    @DatabaseField
    var questionCount = 0

    constructor() {}

    /**
     * Null text fields become empty strings and null numbers become 0, so a row can be stored even
     * from a partial DTO.
     */
    constructor(dto: AttestationItemDTO, level: InterviewLevel<InterviewLevelDTO>?) {
        id = dto.id ?: 0
        name = dto.name ?: ""
        description = dto.description ?: ""
        this.level = level
        levelId = dto.levelId
        // Any positive is_new value counts as new; 0, negatives and null do not.
        isNew = (dto.isNew ?: 0) > 0
        order = dto.order ?: 0
        updatedAt = dto.updatedAt ?: 0
        // Stays 0 when the DTO has no question list.
        dto.questions?.let { questionCount = it.size }
    }
}
