package com.elberex.commonresources.data.api

import java.io.Serializable

/** An image of the platform; origin is the full-size one. */
class Image(url: String? = null) : Serializable {
    var origin: Size? = url?.let { Size(it) }

    fun hasAnySize() = origin?.url != null

    class Size(val url: String?) : Serializable
}
