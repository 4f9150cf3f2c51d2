package com.elberex.core.services.configuration.data

import com.elberex.core.services.configuration.ConfigurationModule
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * The company's configuration of the app, as the server sends it; one row keeps its branding, the
 * modules and custom tests go to their own tables.
 */
@DatabaseTable(tableName = "configuration")
class ConfigurationBean {
    @DatabaseField(id = true)
    var id: Int = 1

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var branding: Branding? = null

    var modules: List<ConfigurationModule>? = null

    @SerializedName("custom_tests")
    var customTests: List<CustomTestBean>? = null

    class Branding : Serializable {
        @SerializedName("company_id")
        var companyId: Int? = null
    }
}
