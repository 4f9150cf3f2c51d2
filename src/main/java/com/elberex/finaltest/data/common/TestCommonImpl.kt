/*
 * Base of the stored tests. The fields ending in Test are the ORMLite columns, and the read-only
 * properties below expose them under shorter names. questionsTest has no DatabaseField, so it is
 * not stored with the row and holds an empty list after a load.
 */
package com.elberex.finaltest.data.common

import com.elberex.core.data.common.TestSettings
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.io.Serializable

/** What every kind of test has: attempts, time limit in seconds, scores, settings and questions. */
open class TestCommonImpl : Serializable {
    @DatabaseField(id = true)
    var idTest: Int = 0

    @DatabaseField
    var turnsCountTest: Int = 0

    @DatabaseField
    var timeLimitTest: Int = 0

    @DatabaseField
    var scoresTest: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var testSettingsCommon: TestSettings? = null

    var questionsTest: MutableList<QuestionCommon> = mutableListOf()

    val id: Int get() = idTest
    val turnsCount: Int get() = turnsCountTest
    val timeLimit: Int get() = timeLimitTest
    val testSettings: TestSettings? get() = testSettingsCommon
    /**
     * Returns the same list object, so changes made through questions change questionsTest.
     */
    val questions: MutableList<QuestionCommon> get() = questionsTest
}
