package com.elberex.core.services.favorites.network

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import javax.inject.Inject

/** The server's favorites of the user; favorites is missing when the server has none to give. */
class FavoritesListDto(val favorites: List<FavoriteDto>?)

class FavoritesUpdateBody(val items: List<FavoritesSendModel.Item>)

interface FavoritesApi {
    /** Every favorite, or those of one type. */
    @GET("favorites")
    suspend fun getFavorites(@Query("type") type: String?): BaseElberexBean<FavoritesListDto?, Any>

    /** Adds and takes away favorites of one type. */
    @POST("favorites/{type}")
    suspend fun updateFavorites(@Path("type") type: String, @Body body: FavoritesUpdateBody): BaseElberexBean<Any?, Any>
}

class FavoritesApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<FavoritesApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<FavoritesApi> = FavoritesApi::class.java

    suspend fun getFavorites(type: String?) = retrofitService.getFavorites(type)

    suspend fun updateFavorites(type: String, items: List<FavoritesSendModel.Item>) =
        retrofitService.updateFavorites(type, FavoritesUpdateBody(items))
}
