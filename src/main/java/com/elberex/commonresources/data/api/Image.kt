package com.elberex.commonresources.data.api

import com.elberex.downloadable.Downloadable
import java.io.Serializable

/** An image of the platform; origin is the full-size one, which the download queue can fetch. */
class Image(url: String? = null) : Serializable, Downloadable {
    var origin: Size? = url?.let { Size(it) }

    fun hasAnySize() = origin?.url != null

    class Size(val url: String?, val size: Long = 0) : Serializable

    override val id: Int get() = url.hashCode()
    override val type: String get() = javaClass.name
    override val url: String? get() = origin?.url
    override val size: Long get() = origin?.size ?: 0
    override val innerContent: List<Downloadable>? get() = null
    override fun neededForSizeCalculation() = true
}
