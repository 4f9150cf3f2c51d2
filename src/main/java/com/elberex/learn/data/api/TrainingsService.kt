/*
 * Declares the Retrofit trainings API and syncs the user's trainings from it into the local
 * training store.
 */
package com.elberex.learn.data.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.learn.data.db.providers.training.TrainingProvider
import com.elberex.learn.data.db.training.Training
import okhttp3.OkHttpClient
import retrofit2.http.GET
import javax.inject.Inject

interface LearnApi {
    /**
     * Resolved against the base URL given to LearnApiService.
     */
    @GET("trainings")
    suspend fun getTrainings(): BaseElberexBean<List<Training>, Any>
}

class LearnApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<LearnApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<LearnApi> = LearnApi::class.java
}

/** Puts the user's trainings from the server in the device's store in place of what it held. */
class TrainingsService @Inject constructor(private val api: LearnApiService, private val trainings: TrainingProvider) {
    /**
     * Suspends until the response arrives. A failed request throws before set is called, so the
     * stored trainings stay as they were.
     */
    suspend fun sync() = trainings.set(api.retrofitService.getTrainings().success)
}
