/*
 * Data access for stored tests, test levels and test questions, each a DaoExtender with an Int
 * key.
 */
package com.elberex.attestation.data.providers.test

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

class TestProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, Test<*>>(daoProvider, Test::class.java)

class TestLevelProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, TestLevel>(daoProvider, TestLevel::class.java)

class TestQuestionProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, TestQuestion>(daoProvider, TestQuestion::class.java) {

    /**
     * Filters on the indexed testId column; the string must track the field name in TestQuestion,
     * which OrmLite uses as the column name.
     */
    fun getQuestionsByTestID(id: Int): List<TestQuestion> = dao.queryForEq("testId", id)
}
