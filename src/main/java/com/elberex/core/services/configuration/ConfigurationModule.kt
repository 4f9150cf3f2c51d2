package com.elberex.core.services.configuration

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A module of the app that the company's configuration turns on: its id, type and place. */
@DatabaseTable(tableName = "configuration_module")
class ConfigurationModule {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var type: String? = null

    @DatabaseField
    var name: String? = null

    @DatabaseField
    var visible: Boolean = true

    @DatabaseField
    var position: Int = 0
}
