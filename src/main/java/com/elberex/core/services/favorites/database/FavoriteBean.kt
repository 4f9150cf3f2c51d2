/*
 * Maps one favorite entity to an ORMLite table row keyed by a FavoriteKey, and builds such rows
 * from a FavoriteDto received over the network. Whenever the key is set, its type and id are also
 * copied into their own columns, so queries can filter on entity_type and entity_id without
 * parsing the key column. Equality and hashing depend only on the key, so two beans for the same
 * entity compare equal whatever their other fields hold.
 */
package com.elberex.core.services.favorites.database

import com.elberex.commonresources.data.api.Image
import com.elberex.core.SystemExt
import com.elberex.core.services.favorites.network.FavoriteDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
open class FavoriteBean() {
    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_ENTITY_TYPE = "entity_type"
        const val COLUMN_ENTITY_ID = "entity_id"

        const val TYPE_EVENT = "event"
        const val TYPE_TASK = "task"
        const val TYPE_TEST = "test"
        const val TYPE_LEARNING_PROGRAM = "learning_program"
        const val TYPE_INTERVIEW = "interview"
        const val TYPE_TEAM = "team"
        const val TYPE_DISCOVER = "discover"
        const val TYPE_INFO_MATERIAL = "info"
        const val TYPE_INFO_CATEGORY = "info_category"
        const val TYPE_SHOP_PRODUCT = "shop_product"
        const val TYPE_COMPETENCY = "competency_test"
    }

    /**
     * Stored as one text column through FavoriteKeyPersister; id = true makes it the primary key.
     */
    @DatabaseField(id = true,
            persisterClass = FavoriteKeyPersister::class,
            columnName = COLUMN_ID)
    var id: FavoriteKey = FavoriteKey("", 0)
        set(value) {
            field = value
            entityId = value.entityId
            entityType = value.entityType
        }

    @DatabaseField(columnName = COLUMN_ENTITY_TYPE)
    var entityType: String = ""

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var moduleId: Int = -1

    @DatabaseField
    var moduleName: String = ""

    @DatabaseField
    var createdAt: Int = SystemExt.currentTimeSeconds().toInt()

    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    var entityId: Int = 0

    @DatabaseField
    var categoryName: String = ""

    @DatabaseField
    var levelName: String = ""

    @DatabaseField
    var subcategoryName: String = ""

    @DatabaseField
    var chiefEmail: String = ""

    @DatabaseField
    var chiefName: String = ""

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField
    var categoryId: Int = 0

    @DatabaseField
    var levelId: Int = 0

    @DatabaseField
    var subcategoryId: Int = 0

    @DatabaseField
    var startDate: Long = 0

    @DatabaseField
    var type: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var video: VideoQualityBean? = null

    @DatabaseField
    var price: Long = 0

    @DatabaseField
    var isDirectSubordinate: Int = 0

    constructor(dto: FavoriteDto) : this() {
        // Known type strings map to the constant with the same text; any other value becomes an
        // empty type string in the key.
        id = FavoriteKey(when (dto.entityType) {
            "event" -> TYPE_EVENT
            "test" -> TYPE_TEST
            "task" -> TYPE_TASK
            "learning_program" -> TYPE_LEARNING_PROGRAM
            "interview" -> TYPE_INTERVIEW
            "team" -> TYPE_TEAM
            "discover" -> TYPE_DISCOVER
            "shop_product" -> TYPE_SHOP_PRODUCT
            "info" -> TYPE_INFO_MATERIAL
            "competency_test" -> TYPE_COMPETENCY
            "info_category" -> TYPE_INFO_CATEGORY
            else -> ""
        }, dto.entityId)
        // For each nullable DTO field, the elvis operator keeps the value already set, which after
        // this() is the declared default, so a null levelId leaves levelId at 0.
        name = dto.name ?: name
        moduleId = dto.moduleId
        moduleName = dto.moduleName ?: ""
        createdAt = dto.createdAt
        image = dto.image
        categoryId = dto.categoryId ?: categoryId
        categoryName = dto.categoryName ?: categoryName
        levelId = dto.levelId ?: levelId
        levelName = dto.levelName ?: levelName
        subcategoryId = dto.subcategoryId ?: subcategoryId
        subcategoryName = dto.subcategoryName ?: subcategoryName
        startDate = dto.startDate ?: startDate
        type = dto.type ?: type
        // The network video is copied into a VideoQualityBean with its sd and hd values; a null
        // video stays null.
        video = dto.video?.let {
            VideoQualityBean(it.sd, it.hd)
        }
        price = dto.price ?: price
        chiefEmail = dto.chiefEmail ?: chiefEmail
        chiefName = dto.chiefName ?: chiefName
        isDirectSubordinate = dto.isDirectSubordinate ?: isDirectSubordinate
    }

    override fun equals(other: Any?): Boolean {
        // Only the key is compared, so a stored bean equals a freshly built one for the same
        // entity even when name, price or dates differ.
        if (other is FavoriteBean && other.id == this.id) {
            return true
        }
        return false
    }

    /**
     * The key's hash, as equals compares the keys alone.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
