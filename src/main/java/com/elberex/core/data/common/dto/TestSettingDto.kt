/*
 * Gson reads this; a null allowSeeDetails means the server gave no value.
 */
package com.elberex.core.data.common.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TestSettingDto(
    @SerializedName("allow_see_details")
    val allowSeeDetails: Boolean? = null
) : Serializable
