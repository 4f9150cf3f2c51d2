/*
 * Stores a training with its standard and high definition video files. It also builds the
 * downloadable that queues the video in one quality. That downloadable has no URL of its own. Its
 * inner content is the file for the chosen quality, falling back to the other one when the chosen
 * file is missing.
 */
package com.elberex.learn.data.db.training

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.downloadable.TrainingDownloadable
import com.elberex.core.services.QualityDownloadable
import com.elberex.downloadable.Downloadable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A training as the device keeps it, with its video in standard and high definition. */
@DatabaseTable
class Training {
    @DatabaseField(id = true)
    var id = 0

    @DatabaseField
    var name = ""

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var sd: ApiFile? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var hd: ApiFile? = null

    /**
     * Each read builds a new downloadable with the default quality "sd".
     */
    val downloadable: TrainingVideoDownloadable get() = TrainingVideoDownloadable(id, sd, hd)
}

/** A training's video in the download queue, in the chosen quality. */
class TrainingVideoDownloadable(
    override val id: Int,
    private val sd: ApiFile?,
    private val hd: ApiFile?,
    override var quality: String = "sd"
) : QualityDownloadable {
    /**
     * The type is the class name, so it is the same for every training.
     */
    override val type: String get() = javaClass.name
    override val url: String? get() = null

    override val innerContent: List<Downloadable>
        get() = listOfNotNull((if (quality == "hd") hd ?: sd else sd ?: hd)?.let { TrainingDownloadable(id, it.url, it.size) })

    /**
     * The size of the one chosen file, or 0 when neither file exists.
     */
    override val size: Long get() = innerContent.sumOf { it.size }

    /**
     * Lists only the qualities that have a file. For example, sd alone gives ["sd"].
     */
    override val qualities: List<String> get() = listOfNotNull(sd?.let { "sd" }, hd?.let { "hd" })

    /**
     * Returns a new instance with the same files and only the quality changed.
     */
    override fun getForQuality(quality: String): Downloadable = TrainingVideoDownloadable(id, sd, hd, quality)

    override fun neededForSizeCalculation() = false

    /**
     * Equality is by id alone, so two qualities of one training are equal. hashCode matches this.
     */
    override fun equals(other: Any?) = other is TrainingVideoDownloadable && other.id == id

    override fun hashCode() = id
}
