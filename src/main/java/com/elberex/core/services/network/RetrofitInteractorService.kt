package com.elberex.core.services.network

import com.elberex.core.events.AppEventBus
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A service over one Retrofit interface of the server at baseUrl, built on first use.
 */
abstract class RetrofitInteractorService<T>(
    private val baseUrl: String,
    private val okHttpClient: OkHttpClient,
    protected val appEventBus: AppEventBus
) {
    abstract fun getServiceClass(): Class<T>

    val retrofitService: T by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(getServiceClass())
    }
}
