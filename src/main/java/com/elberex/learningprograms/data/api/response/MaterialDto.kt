/*
 * Holds one learning material as read from an API response, with its id, name, type string, update
 * time, nullable content files, video and test settings, interactions, a map of custom settings,
 * and an image; the companion names type values.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.learningprograms.data.db.bean.LinkObject
import java.util.HashMap

class MaterialDto(
    val id: Int,
    val name: String,
    val type: String,
    val updatedAt: Long,
    val isRating: Int,
    val allowSkipPages: Int?,
    val scores: Int?,
    val pdf: ApiFile?,
    val html: ApiFile?,
    val scorm: ApiFile?,
    val link: LinkObject,
    val hasTestTime: Int?,
    val testTime: Int?,
    val attemptsCount: Int?,
    val isRandomQuestions: Int?,
    val questionsCount: Int?,
    val maxPoints: Int?,
    val pointsForMcq: Int?,
    val pointsForDnd: Int?,
    val video: VideoDto?,
    val interactions: List<InteractionDto>?,
    val customSettings: HashMap<String, Any>,
    val duration: Int,
    val image: Image
) {
    /**
     * These seven constants are plain strings; the constructor does not check that type holds one
     * of them.
     */
    companion object {
        const val TYPE_PDF = "pdf"
        const val TYPE_HTML = "html"
        const val TYPE_SCORM = "scorm"
        const val TYPE_TEST = "test"
        const val TYPE_VIDEO = "video"
        const val TYPE_LONGREAD = "longread"
        const val TYPE_LINK = "link"
    }
}
