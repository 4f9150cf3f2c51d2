package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/** A video material's files, one a quality. */
class VideoDto(val sd: ApiFile?, val hd: ApiFile?) : Serializable

/** A question that a video material asks at a second of its play. */
class InteractionDto(val time: Int, val question: String?) : Serializable

/** The user's progress (0 to 100) in one material; data is what a SCORM package stored. */
class MaterialStatisticDto(
    val materialId: Int,
    val progress: Float,
    val points: Int?,
    val isChecking: Int?,
    val attempts: Int?,
    val data: String?
)

/** A longread's page; percent is how much of it the user has read. */
class LongreadPageDto(val uuid: String, val title: String?, val text: String?, val image: ApiFile?, val percent: Float)

class LongreadDto(val pages: List<LongreadPageDto>)

class ScormDataDto(val materialId: Int, val data: String?)

/** One learning program with its materials and the user's statistic of them. */
class LearningProgramDto(
    val id: Int,
    val name: String,
    val description: String?,
    val moduleId: Int,
    val moduleName: String?,
    val categoryId: Int,
    val categoryName: String?,
    val image: Image?,
    val imageWide: Image?,
    val takeTo: Long?,
    val tags: List<String>?,
    val isNecessarily: Int?,
    val isChanged: Int?,
    val isSequential: Int?,
    val reviewsCount: Int,
    val averageScore: Float,
    val userRating: Int?,
    val successThreshold: Int?,
    val materials: List<MaterialDto>,
    val statistic: List<MaterialStatisticDto>?
)
