package com.elberex.core.data.beans.downloadable

import com.elberex.downloadable.Downloadable

/** A training's content in the download queue: its file, or the files of its parts. */
class TrainingDownloadable(
    override val id: Int,
    override val url: String?,
    override val size: Long,
    override val innerContent: List<Downloadable>? = null
) : Downloadable {
    override val type: String?
        get() = javaClass.name

    override fun neededForSizeCalculation(): Boolean = true
}
