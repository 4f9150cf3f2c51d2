/*
 * Data access for stored interviews, their levels and their questions, each a thin DaoExtender
 * with an Int key over the attestation database. The level provider casts the raw InterviewLevel
 * class to its parameterized type, because a generic class literal cannot be written. That cast is
 * unchecked.
 */
package com.elberex.attestation.data.providers.interview

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewLevel
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.dto.tests.InterviewLevelDTO
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

class InterviewProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, Interview>(daoProvider, Interview::class.java)

class InterviewLevelProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewLevel<InterviewLevelDTO>>(daoProvider, InterviewLevel::class.java as Class<InterviewLevel<InterviewLevelDTO>>)

class InterviewQuestionProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewQuestion>(daoProvider, InterviewQuestion::class.java) {

    /**
     * Queries the interviewId column, which OrmLite names after the field, so this string must
     * follow any rename in InterviewQuestion.
     */
    fun getQuestionsByInterviewID(id: Int): List<InterviewQuestion> = dao.queryForEq("interviewId", id)
}
