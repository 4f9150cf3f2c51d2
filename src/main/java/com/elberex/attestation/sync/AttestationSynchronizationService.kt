/*
 * Downloads the whole attestation in one request, turns its DTOs into test and interview entities,
 * and replaces the tables of tests, interviews, their levels, questions and statistics inside one
 * database transaction. Both public entry points share run, which does the request and the write
 * on the IO dispatcher; they differ only in the listener's thread and in whether a success event
 * goes on the event bus. The seen and checked providers are read while the entities are built, so
 * their state must be current before a sync.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewLevel
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.attestation.data.dto.tests.AttestationDTO
import com.elberex.attestation.data.providers.AttestationIsCheckedProvider
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.synchronization.UpdateListener
import com.j256.ormlite.misc.TransactionManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Fetches the user's attestation from the server and puts it in the attestation store in place of
 * what it held; the tests and interviews the user has seen stay seen.
 */
class AttestationSynchronizationService @Inject constructor(
    private val api: AttestationRetrofitInteractorServiceInterface,
    private val daoProvider: AttestationDaoProvider,
    private val settingsProvider: TestSettingsProvider,
    private val isNewProvider: AttestationIsNewProvider,
    private val isCheckedProvider: AttestationIsCheckedProvider,
    private val testLevels: TestLevelProvider,
    private val tests: TestProvider,
    private val testQuestions: TestQuestionProvider,
    private val testStatistics: TestStatisticProvider,
    private val interviewLevels: InterviewLevelProvider,
    private val interviews: InterviewProvider,
    private val interviewQuestions: InterviewQuestionProvider,
    private val interviewStatistics: InterviewStatisticProvider,
    private val eventBus: AppEventBus
) {
    /** Syncs in the background; a success fires SyncDone, and the listener hears the end there. */
    fun sync(listener: UpdateListener) = run(listener, Dispatchers.IO, true)

    /** Syncs in the background; the listener hears the end on the main thread. */
    fun syncAndWaitOnMainThread(listener: UpdateListener) = run(listener, Dispatchers.Main, false)

    private fun run(listener: UpdateListener, listenerDispatcher: CoroutineDispatcher, fireSyncDone: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception from the request, the mapping or the transaction is caught and handed
            // to the listener through onError instead of escaping the coroutine.
            val error = try {
                store(api.getAttestation())
                null
            } catch (e: Exception) {
                e
            }
            // SyncSuccess goes out only on success and only from sync, before the listener hears
            // the end.
            if (error == null && fireSyncDone) eventBus.fireEventOnUiThread(CoreEvents.SyncSuccess())
            // With Dispatchers.Main the listener runs on the main thread; with Dispatchers.IO it
            // stays on a background thread.
            withContext(listenerDispatcher) { if (error == null) listener.onEndUpdate() else listener.onError(error) }
        }
    }

    private fun store(dto: AttestationDTO) {
        val settings = settingsProvider.getSettings()
        // Levels are keyed by id so that tests can find theirs; with duplicate ids the last one
        // wins, and a test whose levelId matches none gets a null level.
        val testLevelsById = dto.testLevels.orEmpty().map { TestLevel(it) }.associateBy { it.id }
        val testList = dto.tests.orEmpty().map { item ->
            Test(item, testLevelsById[item.levelId], settings).apply {
                // A test the provider already holds loses its new mark, so a sync does not flag
                // again what the user has seen.
                if (isNewProvider.hasTest(id)) isNew = false
                if (isCheckedProvider.hasTest(id)) isChecked = false
            }
        }
        val interviewLevelsById = dto.interviewLevels.orEmpty().map { InterviewLevel(it) }.associateBy { it.id }
        val interviewList = dto.interviews.orEmpty().map { item ->
            Interview(item, interviewLevelsById[item.levelId]).apply {
                if (isNewProvider.hasInterview(id)) isNew = false
            }
        }
        // Every set runs in one transaction, so if any of them throws, all tables roll back and
        // keep their old rows.
        TransactionManager.callInTransaction(daoProvider.connectionSource) {
            testLevels.set(testLevelsById.values)
            tests.set(testList)
            // Only the TestQuestion entries of each test's question list are stored.
            testQuestions.set(testList.flatMap { it.questions }.filterIsInstance<TestQuestion>())
            testStatistics.set(dto.testStatistics.orEmpty())
            interviewLevels.set(interviewLevelsById.values)
            interviews.set(interviewList)
            // An interview without an id stores its questions under 0.
            interviewQuestions.set(dto.interviews.orEmpty().flatMap { item ->
                item.questions.orEmpty().map { InterviewQuestion(it, item.id ?: 0) }
            })
            interviewStatistics.set(dto.interviewStatistics.orEmpty())
        }
    }
}
