/*
 * Presents a program's material files to the download service as one downloadable tree.
 * MaterialFile is a single leaf file. LearningProgramDownloadable groups a program's non-video
 * files with one file per video in the chosen quality. `of` builds the group from a stored program
 * and keeps only files that have a URL. `getForQuality` returns a copy for another quality,
 * because the quality decides both innerContent and size. Equality uses the id alone, so every
 * quality copy of one program is equal to the others.
 */
package com.elberex.learningprograms.data.beans

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.services.DownloadServiceConnection
import com.elberex.core.services.QualityDownloadable
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.data.db.tables.LearningProgram

/** One file of a material. */
class MaterialFile(override val id: Int, override val url: String?, override val size: Long) : Downloadable {
    override val type: String? get() = javaClass.name
    override val innerContent: List<Downloadable>? get() = null
    /**
     * Each leaf file counts toward the size total; the group returns false here, since its size is
     * the sum of its leaves.
     */
    override fun neededForSizeCalculation() = true
}

class VideoFiles(val sd: MaterialFile?, val hd: MaterialFile?)

/** The files of a program's materials, the videos in the chosen quality. */
class LearningProgramDownloadable(
    override val id: Int,
    val title: String,
    private val files: List<MaterialFile>,
    private val videos: List<VideoFiles>,
    override var quality: String = "sd"
) : QualityDownloadable {
    override val type: String? get() = javaClass.name
    override val url: String? get() = null

    override val innerContent: List<Downloadable>
        get() = files + videos.mapNotNull { if (quality == "hd") it.hd ?: it.sd else it.sd ?: it.hd }

    override val size: Long get() = innerContent.sumOf { it.size }

    /**
     * hd is offered as soon as at least one video has an hd file.
     */
    override val qualities: List<String>
        get() = if (videos.any { it.hd != null }) listOf("sd", "hd") else listOf("sd")

    override fun getForQuality(quality: String): Downloadable = LearningProgramDownloadable(id, title, files, videos, quality)

    override fun neededForSizeCalculation() = false

    /**
     * Asks the bound download service for this object's status; with no binder it reads as NONE.
     */
    val downloadStatus: DownloadStatus
        get() = BaseApp.getApplication().assembly.getInstance(DownloadServiceConnection::class.java)
            .binder?.getStatus(this) ?: DownloadStatus.NONE

    /**
     * Quality is not compared, so the sd and hd copies of one program are equal and share the
     * hashCode below.
     */
    override fun equals(other: Any?) = other is LearningProgramDownloadable && other.id == id

    override fun hashCode() = id

    companion object {
        fun of(program: LearningProgram): LearningProgramDownloadable {
            // A file without a URL is skipped. Each file takes its material's id, so several files
            // of one material share an id.
            fun file(id: Int, file: ApiFile?) = file?.url?.let { MaterialFile(id, it, file.size) }
            val materials = program.materials
            return LearningProgramDownloadable(
                program.id,
                program.name,
                materials.flatMap { listOfNotNull(file(it.id, it.html), file(it.id, it.scorm), file(it.id, it.pdf)) },
                materials.mapNotNull { m -> m.video?.let { VideoFiles(file(m.id, it.sd), file(m.id, it.hd)) } }
            )
        }
    }
}
