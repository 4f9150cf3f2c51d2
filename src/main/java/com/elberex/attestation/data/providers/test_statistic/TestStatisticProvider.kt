package com.elberex.attestation.data.providers.test_statistic

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

/** The user's statistic of a test; a test not yet tried has an empty one. */
class TestStatisticProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, TestStatistic>(daoProvider, TestStatistic::class.java) {

    override fun getObject(id: Int): TestStatistic = super.getObject(id) ?: TestStatistic(id)
}
