/*
 * Defines the ORMLite "tests" row, built from a server AttestationItemDTO. The constructor copies
 * the scalar fields and turns each question DTO into a TestQuestion that points back to this test.
 * It then merges any per-test custom settings into the global TestSettings and works out the
 * highest score the test can give.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.attestation.data.dto.tests.AttestationItemDTO
import com.elberex.core.data.common.TestSettings
import com.elberex.core.toBoolean
import com.elberex.finaltest.data.common.TestCommonImpl
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.util.LinkedList

@DatabaseTable(tableName = "tests")
open class Test<DTO : AttestationItemDTO>() : TestCommonImpl(), Serializable {

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var description: String = ""

    @Deprecated("do not use foreign keys, use levelId instead")
    @DatabaseField(dataType = DataType.SERIALIZABLE, foreign = true, foreignAutoRefresh = true)
    var level: TestLevel? = null

    @DatabaseField
    var order: Int = 0

    @DatabaseField
    var isNew = false

    @DatabaseField
    var updatedAt: Long = 0

    @DatabaseField
    var questionCount = 0

    @DatabaseField
    var levelId: Int = 0

    @DatabaseField
    var isChecked = false

    @DatabaseField
    var isRating = false

    @DatabaseField
    var maxScores = 0

    @DatabaseField
    var isFavorite: Boolean = false

    /**
     * The level object and the global settings must already exist before this is called, because
     * the row keeps references to both.
     */
    constructor(dto: DTO, level: TestLevel?, testSettings: TestSettings) : this() {

        idTest = dto.id ?: 0
        name = dto.name ?: ""
        description = dto.description ?: ""
        this.level = level
        order = dto.order ?: 0
        turnsCountTest = dto.turnsCount ?: 0
        // time limit arrives in minutes, stored in seconds
        timeLimitTest = (dto.timeLimit ?: 0) * 60
        // Only the exact value 1 sets these flags; any other number or null leaves them false.
        isNew = dto.isNew == 1
        updatedAt = dto.updatedAt ?: 0
        dto.questions?.let { questionCount = it.size }
        // A null level_id keeps the default of 0.
        levelId = dto.levelId ?: levelId
        scoresTest = dto.scores ?: 0
        isChecked = dto.isChecked == 1
        isRating = dto.isRating == 1
        questionsTest = LinkedList()
        var openQuestionCount = 0
        dto.questions?.forEach {
            questions.add(TestQuestion(it, this))
            if (it.type == "open-question") {
                openQuestionCount++
            }
        }

        // If the test has no custom settings, or merge returns null, the global settings object is
        // used unchanged.
        var mergedSettings = testSettings
        dto.customSettings?.let { customSettings ->
            val thisTestSettings = TestSettings(customSettings)
            testSettings.merge(thisTestSettings)?.let { mergedSettings = it }
        }
        this.testSettingsCommon = mergedSettings

        // Closed questions each give the per-question score, and open questions each give their
        // own maximum. For example, 10 questions with 3 open, scores 2 and an open maximum of 5
        // gives 2*7 + 3*5 = 29. With no question list the count is 0, so the result is 0.
        val closedQuestionScores = (dto.scores ?: 0) * (questionCount - openQuestionCount)
        val openQuestionMaxScores = openQuestionCount * (dto.openQuestionMaxScore ?: 0)
        maxScores = closedQuestionScores + openQuestionMaxScores
        isFavorite = dto.isFavorite.toBoolean()
    }
}
