/*
 * Keeps the device's learning programs in step with the server. sync fetches a program, maps the
 * response into a LearningProgram with its materials and their statistics, and stores it.
 * addStatistic stores a material's progress and then posts it. Both run under one mutex, so a
 * fetch and a statistic update never overlap, while getScormData and rate call the server without
 * it.
 */
package com.elberex.learningprograms.services

import com.elberex.core.toBoolean
import com.elberex.core.utils.json
import com.elberex.learningprograms.data.api.LearningProgramsApiService
import com.elberex.learningprograms.data.api.response.LearningProgramDto
import com.elberex.learningprograms.data.api.response.ScormDataDto
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.MaterialStatistic
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject

/** Fills the device's programs from the server, and sends the user's statistic and ratings to it. */
class LearningProgramsService @Inject constructor(
    private val api: LearningProgramsApiService,
    private val database: LearningProgramsCompoundProvider
) {
    /** A program fetched while a statistic is stored and sent would write the older one over it. */
    private val lock = Mutex()

    /** Fetches the program and stores it; the server's not-found throws. */
    suspend fun sync(id: Int): LearningProgram = lock.withLock {
        // The mapped program is stored before the lock is released.
        map(api.retrofitService.getProgram(id).success).also { database.addProgram(it) }
    }

    /** Stores the material's progress on the device first, then sends it. */
    suspend fun addStatistic(materialId: Int, progress: Float, data: String? = null) {
        lock.withLock {
            database.updateStatistic(materialId) {
                // Stored progress never drops, but the server still receives the given value.
                it.progress = maxOf(it.progress, progress)
                // A null data keeps what is stored.
                data?.let { value -> it.data = value }
            }
            // If this request throws, the local update has already been saved.
            api.retrofitService.addStatistic(materialId, json {
                "progress" to progress
                "data" to data
            })
        }
    }

    /**
     * Ids are joined with commas, so [3, 7] becomes "3,7".
     */
    suspend fun getScormData(ids: List<Int>): List<ScormDataDto> =
        api.retrofitService.getScormData(ids.joinToString(",")).success

    suspend fun rate(id: Int, rating: Int) {
        api.retrofitService.rate(id, json { "rating" to rating })
    }

    private fun map(dto: LearningProgramDto) = LearningProgram().apply {
        id = dto.id
        name = dto.name
        description = dto.description
        moduleId = dto.moduleId
        moduleName = dto.moduleName
        categoryId = dto.categoryId
        categoryName = dto.categoryName
        image = dto.image
        imageWide = dto.imageWide
        // Missing numbers from the server become 0.
        takeTo = dto.takeTo ?: 0
        tags = ArrayList(dto.tags.orEmpty())
        isNecessarily = dto.isNecessarily.toBoolean()
        isChanged = dto.isChanged.toBoolean()
        isSequential = dto.isSequential.toBoolean()
        reviewsCount = dto.reviewsCount
        averageScore = dto.averageScore
        userRating = dto.userRating ?: 0
        successThreshold = dto.successThreshold ?: 0
        materials = ArrayList(dto.materials.map { m ->
            val statistic = dto.statistic?.firstOrNull { it.materialId == m.id }
            LearningProgramMaterial(
                m.id, m.name, m.type, m.allowSkipPages.toBoolean(), m.scores ?: 0, m.pdf, m.html, m.scorm,
                m.link, m.video, m.duration, m.image, m.attemptsCount, m.questionsCount, m.testTime, m.maxPoints,
                statistic?.let {
                    MaterialStatistic(it.progress, it.points ?: 0, it.isChecking.toBoolean(), it.attempts ?: 0, it.data)
                }
            )
        })
        // Runs after materials are filled, so it works on the new list.
        recalculateDownloadable()
    }
}
