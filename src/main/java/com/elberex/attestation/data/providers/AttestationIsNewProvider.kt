/*
 * Two stores of seen markers sharing the attestation database provider. Seen tests and interviews
 * share one table under a key of type and id, e.g. test 5 as "test#5" and interview 5 as
 * "interview#5", so equal ids never collide. Each has check builds the same key and asks whether
 * it exists.
 */
package com.elberex.attestation.data.providers

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.beans.AttestationIsNewBean
import com.elberex.attestation.data.beans.AttestationIsCheckedBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

/** The tests and interviews the user has seen. */
class AttestationIsNewProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<String, AttestationIsNewBean>(daoProvider, AttestationIsNewBean::class.java) {

    fun addTest(id: Int) = addObject(AttestationIsNewBean(TEST, id))

    fun addInterview(id: Int) = addObject(AttestationIsNewBean(INTERVIEW, id))

    fun hasTest(id: Int) = dao.idExists(AttestationIsNewBean(TEST, id).key)

    fun hasInterview(id: Int) = dao.idExists(AttestationIsNewBean(INTERVIEW, id).key)

    private companion object {
        const val TEST = "test"
        const val INTERVIEW = "interview"
    }
}

/** The tests whose checked result the user has seen. */
class AttestationIsCheckedProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, AttestationIsCheckedBean>(daoProvider, AttestationIsCheckedBean::class.java) {

    /**
     * The checked table keys by the bare test id, with no type prefix.
     */
    fun addTest(id: Int) = addObject(AttestationIsCheckedBean(id))

    fun hasTest(id: Int) = dao.idExists(id)
}
