/*
 * Adapts an Image for the download queue; url and size are copied from the image when the object
 * is built.
 */
package com.elberex.core.data.api

import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable

/** An option's image answer, as the download queue takes it. */
class ImageAnswerDownloadable(imageAnswer: Image) : Downloadable {
    override val url: String? = imageAnswer.url
    override val size: Long = imageAnswer.size
    /**
     * Two answers with the same url share an id; a null url gives 0.
     */
    override val id: Int get() = url.hashCode()
    override val type: String get() = javaClass.name
    override val innerContent: List<Downloadable>? get() = null
    override fun neededForSizeCalculation() = true
}
