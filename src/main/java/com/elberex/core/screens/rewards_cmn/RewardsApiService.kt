/*
 * Reaches the rewards endpoints through Retrofit. getRewards blocks on a Call and either returns
 * the list or throws, so it has to run off the main thread. setRewardViewed is a suspending call.
 * RewardsInfinityInteractor wraps getRewards in a Single, and RewardsCategoryInteractor fires
 * setRewardViewed.
 */
package com.elberex.core.screens.rewards_cmn

import com.elberex.core.data.Reward
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import javax.inject.Inject

interface RewardsApi {
    /** The badges of userId, or of managerId (the user's own id when no manager asks). */
    @GET("rewards")
    fun getRewards(
        @Query("details") details: Int?,
        @Query("user_id") userId: Long?,
        @Query("is_rating") isRating: Boolean,
        @Query("manager_id") managerId: Int
    ): Call<BaseElberexBean<List<Reward>, Any>>

    /** Clears the reward's "new" flag. */
    @POST("rewards/{id}/viewed")
    suspend fun setRewardViewed(@Path("id") id: Int): BaseElberexBean<Any?, Any>
}

class RewardsApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<RewardsApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<RewardsApi> = RewardsApi::class.java

    fun getRewards(details: Int?, userId: Long?, isRating: Boolean, managerId: Int): List<Reward> {
        // execute() performs the request on the calling thread.
        val response = retrofitService.getRewards(details, userId, isRating, managerId).execute()
        // A missing body, as on an HTTP error status, and a null success both throw an
        // HttpException that carries the response.
        return response.body()?.success ?: throw HttpException(response)
    }

    suspend fun setRewardViewed(id: Int) = retrofitService.setRewardViewed(id)
}
