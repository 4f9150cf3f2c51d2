package com.elberex.attestation.data.db.interview_statistic

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The user's progress in an interview, by the interview's id; as the server sends it. */
@DatabaseTable(tableName = "interviews_statistic")
class InterviewStatistic() {
    @SerializedName("interview_id")
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var completed: Boolean = false

    constructor(id: Int) : this() {
        this.id = id
    }
}
