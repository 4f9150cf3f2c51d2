/*
 * Gson shapes of the attestation response: snake_case keys map through SerializedName, and
 * statistics arrive directly as their database entity types. Every list and nullable field may be
 * missing in the JSON, so readers must handle null.
 */
package com.elberex.attestation.data.dto.tests

import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.commonresources.data.api.Image
import com.elberex.finaltest.data.common.OptionImpl
import com.google.gson.annotations.SerializedName

/** The user's attestation as the server sends it: levels, tests, interviews and statistics. */
class AttestationDTO(
    @SerializedName("test_levels")
    val testLevels: List<InterviewLevelDTO>?,
    val tests: List<AttestationItemDTO>?,
    @SerializedName("interview_levels")
    val interviewLevels: List<InterviewLevelDTO>?,
    val interviews: List<AttestationItemDTO>?,
    @SerializedName("test_statistics")
    val testStatistics: List<TestStatistic>?,
    @SerializedName("interview_statistics")
    val interviewStatistics: List<InterviewStatistic>?
)

/** A level of tests or interviews. */
class InterviewLevelDTO(
    val id: Int,
    val name: String?,
    @SerializedName("is_available")
    val isAvailable: Boolean?
)

/**
 * A question as sent in a test or interview; its id is a non-null Int, so Gson leaves it 0 when
 * the key is missing.
 */
class QuestionDTO(
    val id: Int,
    val type: String?,
    val image: Image?,
    val options: List<OptionImpl>?
)
