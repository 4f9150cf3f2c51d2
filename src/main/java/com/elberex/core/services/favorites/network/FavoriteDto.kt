/*
 * Holds one favorite as Gson parses it from the server's JSON, with SerializedName mapping the
 * snake_case keys onto the properties.
 */
package com.elberex.core.services.favorites.network

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/** A favorite as the server sends it. */
class FavoriteDto {
    @SerializedName("entity_type") var entityType: String? = null
    @SerializedName("entity_id") var entityId: Int = 0
    var name: String? = null
    /**
     * The class has a no-argument constructor, so a key missing from the JSON keeps the initial
     * value: moduleId stays -1, entityId and createdAt stay 0.
     */
    @SerializedName("module_id") var moduleId: Int = -1
    @SerializedName("module_name") var moduleName: String? = null
    @SerializedName("created_at") var createdAt: Int = 0
    var image: Image? = null
    @SerializedName("category_id") var categoryId: Int? = null
    @SerializedName("category_name") var categoryName: String? = null
    @SerializedName("level_id") var levelId: Int? = null
    @SerializedName("level_name") var levelName: String? = null
    @SerializedName("subcategory_id") var subcategoryId: Int? = null
    @SerializedName("subcategory_name") var subcategoryName: String? = null
    @SerializedName("start_date") var startDate: Long? = null
    var type: Int? = null
    var video: Video? = null
    var price: Long? = null
    @SerializedName("chief_email") var chiefEmail: String? = null
    @SerializedName("chief_name") var chiefName: String? = null
    @SerializedName("is_direct_subordinate") var isDirectSubordinate: Int? = null

    /**
     * Gson fills sd and hd from the nested video object; either is null when its key is missing.
     */
    class Video(val sd: String?, val hd: String?)
}
