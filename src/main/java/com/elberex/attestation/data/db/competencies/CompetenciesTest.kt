/*
 * Table of competencies tests holding only an id, which is also the primary key.
 */
package com.elberex.attestation.data.db.competencies

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "competencies_tests")
class CompetenciesTest {
    @DatabaseField(id = true)
    var id: Int = 0
}
