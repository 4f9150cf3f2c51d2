/*
 * Stores one test question linked by an indexed testId taken from the given test; a null image
 * becomes an empty Image and null options an empty list.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.attestation.data.dto.tests.QuestionDTO
import com.elberex.commonresources.data.api.Image
import com.elberex.finaltest.data.common.QuestionCommon
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "tests_questions")
class TestQuestion() : QuestionCommon() {
    @DatabaseField(index = true)
    var testId: Int = 0

    constructor(dto: QuestionDTO, test: Test<*>) : this() {
        id = dto.id
        testId = test.id
        image = dto.image ?: Image()
        options = ArrayList(dto.options.orEmpty())
    }
}
