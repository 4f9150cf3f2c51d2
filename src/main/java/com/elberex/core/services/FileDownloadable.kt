package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/** One file, as the download queue takes it: an APK of a build, a material's document... */
data class FileDownloadable(override val url: String, override val size: Long, override val type: String) : Downloadable {
    override val id: Int get() = url.hashCode()
    override val innerContent: List<Downloadable>? get() = null
    override fun neededForSizeCalculation() = true
}
