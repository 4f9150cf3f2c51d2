package com.elberex.attestation.data.db.test_statistic

import com.elberex.core.data.Certificate
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The user's attempts at a test, by the test's id; as the server sends it. */
@DatabaseTable(tableName = "tests_statistic")
class TestStatistic() {
    @SerializedName("test_id")
    @DatabaseField(id = true)
    var id: Int = 0

    /** The attempts made. */
    @SerializedName("current_turn")
    @DatabaseField
    var currentTurn: Int = 0

    /** An attempt's open answers wait for a check. */
    @SerializedName("is_checking")
    @DatabaseField
    var isChecking: Boolean = false

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var certificate: Certificate? = null

    constructor(id: Int) : this() {
        this.id = id
    }
}
