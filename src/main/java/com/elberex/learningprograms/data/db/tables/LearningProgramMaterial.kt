package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.learningprograms.data.api.response.VideoDto
import com.elberex.learningprograms.data.db.bean.LinkObject
import java.io.Serializable

/** A material of a program, stored with it; type is one of MaterialDto's TYPE_ values. */
class LearningProgramMaterial(
    val id: Int,
    val name: String,
    val type: String,
    val allowSkipPages: Boolean,
    val scores: Int,
    val pdf: ApiFile?,
    val html: ApiFile?,
    val scorm: ApiFile?,
    val link: LinkObject?,
    val video: VideoDto?,
    val duration: Int,
    val image: Image?,
    val attemptsCount: Int?,
    val questionsCount: Int?,
    val testTime: Int?,
    val maxPoints: Int?,
    var statistic: MaterialStatistic? = null,
    var longreadPages: List<ProgramMaterialLongreadPage> = emptyList()
) : Serializable {
    val progress: Float get() = statistic?.progress ?: 0f

    val isFinished: Boolean get() = progress >= 100f
}

class ProgramMaterialLongreadPage(val uuid: String, val title: String?) : Serializable

class LongreadPageStatistic(val uuid: String, val percent: Float) : Serializable

/** The user's progress in a material (0 to 100), points earned, and whether a test is being checked. */
class MaterialStatistic(
    var progress: Float,
    val points: Int,
    val isChecking: Boolean,
    val attempts: Int,
    var data: String?,
    var longreadPages: List<LongreadPageStatistic> = emptyList()
) : Serializable
