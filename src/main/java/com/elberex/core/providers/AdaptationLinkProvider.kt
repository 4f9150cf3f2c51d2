package com.elberex.core.providers

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.POST
import javax.inject.Inject

interface AdaptationLinkApi {
    /** The body's "url" with the user's one-time token added. */
    @POST("links/adaptation")
    suspend fun get(@Body body: JsonObject): BaseElberexBean<String, Any>
}

/** An outside link as it opens from the app: with the user's token when asked for. */
class AdaptationLinkProvider @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<AdaptationLinkApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<AdaptationLinkApi> = AdaptationLinkApi::class.java

    suspend fun get(url: String, withToken: Boolean): String =
        if (withToken) retrofitService.get(json { "url" to url }).success else url
}
