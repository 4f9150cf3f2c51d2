package com.elberex.attestation.data.db.competencies

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The user's result in a competencies test, by the test's id. */
@DatabaseTable(tableName = "competencies_tests_statistic")
class CompetenciesTestStatistic {
    @DatabaseField(id = true)
    var id: Int = 0
}
