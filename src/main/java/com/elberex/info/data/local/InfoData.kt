package com.elberex.info.data.local

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A category of info materials, as the server sends it: a category holds subcategories, a
 * subcategory holds materials. Stored flat, a subcategory keeps its category in parentId.
 */
@DatabaseTable
class InfoCategory {
    @DatabaseField(id = true) var id: Int = 0
    @DatabaseField var parentId: Int = 0
    @DatabaseField var title: String = ""
    var subcategories: List<InfoCategory> = emptyList()
    var materials: List<InfoMaterial> = emptyList()
}

/** An info material; attachment is the URL of its PDF, link an outside page. */
@DatabaseTable
class InfoMaterial {
    @DatabaseField(id = true) var id: Int = 0
    @DatabaseField var categoryId: Int = 0
    @DatabaseField var title: String = ""
    @DatabaseField var description: String? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE) var image: Image? = null
    @DatabaseField var attachment: String? = null
    @SerializedName("attachment_size") @DatabaseField var attachmentSize: Long = 0
    @DatabaseField var link: String? = null
    @SerializedName("link_with_token") @DatabaseField var linkWithToken: Boolean = false
    @SerializedName("is_new") @DatabaseField var isNew: Boolean = false
}

/** The material was seen, so it is no longer new. */
@DatabaseTable
class InfoMaterialIsNew(@field:DatabaseField(id = true) var id: Int = 0)

/** When the material was last viewed, in seconds. */
@DatabaseTable
class InfoMaterialViewDate(
    @field:DatabaseField(id = true) var id: Int = 0,
    @field:DatabaseField var date: Int = 0
)
