/*
 * Supplies the interview details screen with an interview, its statistic and its favorite state,
 * and works out whether the interview has image content to download. hasTestContent and
 * getContentDownloadable walk the same question list and apply the same two checks: the question
 * image URL and each option's image answer. getContentDownloadable also gathers those images and
 * adds up their sizes. syncIsNewChange stores the interview, records its id with the is-new
 * provider, posts an event on the UI thread and then starts a sync. Favorites are read from
 * FavoritesService and written back to it, using the interview's level to build the record.
 */
package com.elberex.attestation.screens.interviews.details

import com.elberex.attestation.data.beans.downloadable.TestDownloadable
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.services.IAttestationContextInteractorService
import com.elberex.attestation.screens.DetailsDownloadsInteractorMiddleware
import com.elberex.attestation.screens.common.details.AttestationDetailsCommonInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ImageAnswerDownloadable
import com.elberex.core.events.CoreEvents
import com.elberex.core.events.AppEventBus
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.attestationInterviewFavorite
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.downloadable.Downloadable

import javax.inject.Inject

class InterviewDetailsInteractor @Inject constructor(
    private val interviewProvider: InterviewProvider,
    private val interviewStatisticProvider: InterviewStatisticProvider,
    private val interviewQuestionProvider: InterviewQuestionProvider,
    isNewProvider: AttestationIsNewProvider,
    contextInteractorService: IAttestationContextInteractorService,
    service: AttestationSynchronizationService,
) : AttestationDetailsCommonInteractor(contextInteractorService, isNewProvider, service) {

    /**
     * Unlike the constructor parameters, these two come from the application assembly and are
     * resolved as soon as the interactor is built, while eventBus is only resolved on its first
     * use.
     */
    private val favoritesService: FavoritesService =
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    private val levelsProvider: InterviewLevelProvider =
        BaseApp.getApplication().assembly.getInstance(InterviewLevelProvider::class.java)

    private val eventBus: AppEventBus by lazy {
        BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    }

    fun getInterviewStatistic(id: Int): InterviewStatistic =
        interviewStatisticProvider.getObject(id)

    /**
     * isFavorite is overwritten on every call from the favorites service under the "interview"
     * key, so the flag always reflects that service. A missing interview gives null.
     */
    fun getInterview(id: Int): Interview? = interviewProvider.getObject(id)?.apply {
        isFavorite = favoritesService.isFavorite(id, "interview")
    }

    /**
     * Returns true on the first question that has an image URL or an option with an image answer.
     * A null or empty question list gives false.
     */
    fun hasTestContent(id: Int): Boolean {
        val questions = interviewQuestionProvider.getQuestionsByInterviewID(id)

        questions?.forEach { question ->
            if (hasQuestionImageUrl(question)) return true
            if (hasImagesAnswers(question)) return true
        }

        return false
    }

    /**
     * A missing origin or URL is treated the same as an empty URL, meaning no image.
     */
    private fun hasQuestionImageUrl(question: InterviewQuestion): Boolean =
        question.image.origin?.url?.isNotEmpty() ?: false

    private fun hasImagesAnswers(question: InterviewQuestion): Boolean =
        question.options.find { it.imageAnswer != null } != null

    /**
     * Stores the interview as passed in, so the caller must already have changed the flag (the
     * presenter sets isNew to false first). EmptyUpdateListener means the result of the sync is
     * not reported.
     */
    fun syncIsNewChange(interview: Interview) {
        interviewProvider.addObject(interview)

        isNewProvider.addInterview(interview.id)

        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration()?.id))

        synchronizationService.sync(EmptyUpdateListener())
    }

    /**
     * Example: a question with a 200-byte image and two options holding 50-byte image answers
     * gives three entries and a size of 300. When nothing qualifies, the result is null rather
     * than an empty download.
     */
    override fun getContentDownloadable(id: Int): TestDownloadable? {
        var size = 0L
        val list = mutableListOf<Downloadable>()
        val questions = interviewQuestionProvider.getQuestionsByInterviewID(id)
        questions?.forEach { question ->
            if (hasQuestionImageUrl(question)) {
                list.add(question.image)
                size += question.image.size
            }

            question.options.forEach { option ->
                if (option.imageAnswer != null) {
                    val imageAnswerDownloadable = ImageAnswerDownloadable(option.imageAnswer)
                    list.add(imageAnswerDownloadable)
                    size += imageAnswerDownloadable.size
                }
            }
        }

        return if (list.isEmpty()) {
            null
        } else {
            TestDownloadable(
                id,
                size,
                interviewProvider.getObject(id).name,
                list,
                false
            )
        }
    }

    /**
     * The interactor itself is returned, seen through its middleware type.
     */
    fun getDownloadsMiddleware(): DetailsDownloadsInteractorMiddleware = this

    /**
     * Nothing is written when the interview or its level cannot be found, so in that case the
     * toggle made by the presenter stays local.
     */
    suspend fun setFavorite(id: Int, favorite: Boolean) {
        val interview = interviewProvider.getObject(id)
        if (interview != null) {
            val level = levelsProvider.getObject(interview.levelId)
            if (level != null) {
                val interviewFavorite = attestationInterviewFavorite(
                    id,
                    interview.name,
                    level.id,
                    level.name,
                    favorite
                )
                favoritesService.updateFavorite(interviewFavorite)
            }
        }
    }

}
