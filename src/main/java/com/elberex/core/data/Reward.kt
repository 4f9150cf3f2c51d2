package com.elberex.core.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A badge of the rating, awarded or not yet. */
class Reward(
    val id: Int,
    val name: String,
    val icon: String?,
    val scores: Int,
    @SerializedName("is_awarded") val isAwarded: Boolean,
    @SerializedName("is_new") var isNew: Boolean,
    val comment: String?,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("hide_category") val hideCategory: Boolean
) : Serializable
