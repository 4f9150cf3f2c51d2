package com.elberex.core.services.configuration.data

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** Test settings that the company's configuration sets, as JSON. */
@DatabaseTable(tableName = "custom_test")
class CustomTestBean {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var settings: String? = null
}
