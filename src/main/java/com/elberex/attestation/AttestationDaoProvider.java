/*
 * Supplies the attestation module's object store to dependency injection. It names the store
 * "attestation_module" and lists the entity classes the store holds: interviews, tests,
 * attestation flags and competency records, each with its related levels, questions or statistics
 * where present.
 */
package com.elberex.attestation;

import android.content.Context;

import com.elberex.attestation.data.beans.AttestationIsCheckedBean;
import com.elberex.attestation.data.beans.AttestationIsNewBean;
import com.elberex.attestation.data.beans.competencies.CompetenciesIsNewBean;
import com.elberex.attestation.data.db.competencies.CompetenciesTest;
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic;
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic;
import com.elberex.attestation.data.db.interviews.Interview;
import com.elberex.attestation.data.db.interviews.InterviewLevel;
import com.elberex.attestation.data.db.interviews.InterviewQuestion;
import com.elberex.attestation.data.db.test_statistic.TestStatistic;
import com.elberex.attestation.data.db.tests.Test;
import com.elberex.attestation.data.db.tests.TestLevel;
import com.elberex.attestation.data.db.tests.TestQuestion;
import com.elberex.objectstore.AndroidDaoProvider;

import javax.inject.Inject;

public class AttestationDaoProvider extends AndroidDaoProvider {
    /**
     * The injected Context goes straight to the superclass along with the store name, a null
     * argument and the constant 38.
     */
    @Inject
    public AttestationDaoProvider(Context context) {
        super(context, "attestation_module",null , 38);
    }

    /**
     * A new array is built on each call; a class stored by this module belongs in this list, and
     * the inline comments only group entries for reading.
     */
    @Override
    protected Class<?>[] getTables() {
        return new Class<?>[]{
                // Interviews
                InterviewLevel.class,
                Interview.class,
                InterviewQuestion.class,
                InterviewStatistic.class,
                // Tests
                TestLevel.class,
                Test.class,
                TestQuestion.class,
                TestStatistic.class,
                // Attestations
                AttestationIsNewBean.class,
                AttestationIsCheckedBean.class,
                // Competencies
                CompetenciesTest.class,
                CompetenciesTestStatistic.class,
                CompetenciesIsNewBean.class 
        };
    }
}
