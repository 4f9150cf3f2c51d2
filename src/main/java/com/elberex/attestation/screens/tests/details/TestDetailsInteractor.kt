/*
 * Supplies the test details screen with a test, its statistic and its downloadable image content,
 * and records is-new, checked and favorite changes. getTest loads a test and refreshes its
 * favorite flag. hasTestContent and getContentDownloadable walk the same question list by test id,
 * looking at question images and option image answers; the latter gathers them into one
 * TestDownloadable with a summed size. syncIsNewChange and syncIsChecked store the test id with
 * the matching provider, save the test, then fire an event on the UI thread, while clearIsNew
 * sends the id to the remote API without handling the result.
 */
package com.elberex.attestation.screens.tests.details

import com.elberex.attestation.data.beans.downloadable.TestDownloadable
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.AttestationIsCheckedProvider
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.data.services.IAttestationContextInteractorService
import com.elberex.attestation.screens.DetailsDownloadsInteractorMiddleware
import com.elberex.attestation.screens.common.details.AttestationDetailsCommonInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ImageAnswerDownloadable
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.attestationTestFavorite
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.downloadable.Downloadable
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.data.common.QuestionCommon
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

class TestDetailsInteractor @Inject constructor(
    private val testsProvider: TestProvider,
    private val testQuestionProvider: TestQuestionProvider,
    private val testStatisticProvider: TestStatisticProvider,
    isNewProvider: AttestationIsNewProvider,
    private val isCheckedProvider: AttestationIsCheckedProvider,
    contextInteractorService: IAttestationContextInteractorService,
    service: AttestationSynchronizationService
) : AttestationDetailsCommonInteractor(
    contextInteractorService,
    isNewProvider,
    service
) {

    /**
     * Resolved lazily and used only by the two sync methods to announce flag changes.
     */
    private val eventBus: AppEventBus by lazyInject()
    private val favoritesService: FavoritesService =
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)

    private val levelsProvider: TestLevelProvider =
        BaseApp.getApplication().assembly.getInstance(TestLevelProvider::class.java)

    private val apiService : AttestationRetrofitInteractorServiceInterface =
        BaseApp.getApplication().assembly.getInstance(AttestationRetrofitInteractorServiceInterface::class.java)

    fun getTestStatistic(id: Int): TestStatistic {
        return testStatisticProvider.getObject(id)
    }

    /**
     * Returns null when the provider has no test; otherwise isFavorite is overwritten on every
     * call from the favorites service under the "test" type.
     */
    fun getTest(id: Int): Test<*>? {
        val test = testsProvider.getObject(id) ?: return null
        test.isFavorite = favoritesService.isFavorite(id, "test")
        return test
    }

    /**
     * Stops at the first question with a non-empty image URL or an OptionImpl option carrying an
     * image answer; a null question list yields false.
     */
    fun hasTestContent(id: Int): Boolean {
        testQuestionProvider.getQuestionsByTestID(id)?.let {
            for (question in it) {
                if (hasQuestionImageUrl(question) || hasImagesAnswers(question)) {
                    return true
                }
            }
        }
        return false
    }

    fun sync() {
        synchronizationService.sync(EmptyUpdateListener())
    }

    /**
     * The caller clears test.isNew first, so addObject saves the cleared flag; the event carries
     * the module id, which is null when no module configuration is found.
     */
    fun syncIsNewChange(test: Test<*>) {
        isNewProvider.addTest(test.id)
        testsProvider.addObject(test)

        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration()?.id))
    }

    /**
     * Fires the same IsNewChanged event as syncIsNewChange, so listeners refresh on checked
     * changes too.
     */
    fun syncIsChecked(test: Test<*>){
        isCheckedProvider.addTest(test.id)
        testsProvider.addObject(test)
        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration()?.id))
    }

    private fun hasQuestionImageUrl(question: QuestionCommon): Boolean {
        val url = question.image?.origin?.url
        // Both a null and an empty URL count as no image.
        return !(url == null || url.isEmpty())
    }

    private fun hasImagesAnswers(question: QuestionCommon): Boolean {
        question.options?.forEach {
            if (it is OptionImpl) {
                if (it.imageAnswer != null) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Example: question A has an image of size 100 and question B has one option with an image
     * answer of size 50, giving a list of two items and sizeTest 150. Returns null when nothing
     * was collected.
     */
    override fun getContentDownloadable(id: Int): TestDownloadable? {
        var size = 0L
        val downloadable = mutableListOf<Downloadable>()
        testQuestionProvider.getQuestionsByTestID(id)?.let {
            for (question in it) {
                if (hasQuestionImageUrl(question)) {
                    downloadable.add(question.image)
                    size += question.image.size
                }
                question.options?.forEach {
                    if (it.imageAnswer != null) {
                        ImageAnswerDownloadable(it.imageAnswer).let { answerDownloadable ->
                            downloadable.add(answerDownloadable)
                            size += answerDownloadable.size
                        }
                    }
                }
            }
        }
        return if (downloadable.isEmpty()) null else {
            TestDownloadable(
                id = id,
                sizeTest = size,
                title = testsProvider.getObject(id).name,
                content = downloadable,
                isTest = true
            )
        }
    }

    /**
     * The interactor itself is the downloads middleware, so this only narrows its type for
     * callers.
     */
    fun downloadsMiddleware(): DetailsDownloadsInteractorMiddleware {
        return this
    }

    /**
     * Does nothing if the test or its level cannot be found; the level's id and name go into the
     * favorite record.
     */
    suspend fun setFavorite(id: Int, favorite: Boolean) {
        testsProvider.getObject(id)?.let { test ->
            levelsProvider.getObject(test.levelId)?.let { level ->
                favoritesService.updateFavorite(
                    attestationTestFavorite(id, test.name, level.id, level.name, favorite)
                )
            }
        }
    }

    /**
     * Both callbacks are empty, so the server result and any failure are ignored; enqueue does not
     * block the caller.
     */
    fun clearIsNew(id: Int){
        apiService.clearIsNew(
                listOf(id)
            ).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {}

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
