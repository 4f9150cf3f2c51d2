package com.elberex.attestation.data.beans.competencies

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A competencies test the user has seen. */
@DatabaseTable(tableName = "competencies_is_new")
class CompetenciesIsNewBean {
    @DatabaseField(id = true)
    var id: Int = 0
}
