/*
 * Stores one interview question, adding an indexed interviewId to the inherited question fields so
 * an interview's questions can be queried. The DTO constructor turns a null image into an empty
 * Image and null options into an empty list.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.attestation.data.dto.tests.QuestionDTO
import com.elberex.commonresources.data.api.Image
import com.elberex.finaltest.data.common.QuestionCommon
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "interviews_questions")
class InterviewQuestion() : QuestionCommon() {
    @DatabaseField(index = true)
    var interviewId: Int = 0

    constructor(dto: QuestionDTO, interviewId: Int) : this() {
        id = dto.id
        this.interviewId = interviewId
        image = dto.image ?: Image()
        options = ArrayList(dto.options.orEmpty())
    }
}
