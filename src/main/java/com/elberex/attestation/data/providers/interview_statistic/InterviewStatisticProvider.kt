package com.elberex.attestation.data.providers.interview_statistic

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

/** The user's statistic of an interview; one not yet taken has an empty one. */
class InterviewStatisticProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewStatistic>(daoProvider, InterviewStatistic::class.java) {

    override fun getObject(id: Int): InterviewStatistic = super.getObject(id) ?: InterviewStatistic(id)
}
