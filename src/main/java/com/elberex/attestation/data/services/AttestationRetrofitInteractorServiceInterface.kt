/*
 * Declares the attestation HTTP endpoints and adapts them for callers. getAttestation is a
 * suspending Retrofit call whose wrapped response is reduced to its success payload. clearIsNew
 * returns a Call that has not run yet, so the caller chooses to execute or enqueue it.
 * getServiceClass tells the base class which API interface to use.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.tests.AttestationDTO
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import javax.inject.Inject

interface AttestationApi {
    /** The user's levels, tests and interviews with their questions, and statistics. */
    @GET("attestation")
    suspend fun getAttestation(): BaseElberexBean<AttestationDTO, Any>

    /** The tests of these ids are no more new for the user. */
    @POST("attestation/tests/clear-is-new")
    fun clearIsNew(@Body ids: List<Int>): Call<Any>
}

interface AttestationRetrofitInteractorServiceInterface {
    suspend fun getAttestation(): AttestationDTO

    fun clearIsNew(ids: List<Int>): Call<Any>
}

class AttestationRetrofitInteractorService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<AttestationApi>(baseUrl, okHttpClient, appEventBus),
    AttestationRetrofitInteractorServiceInterface {

    override fun getServiceClass() = AttestationApi::class.java

    override suspend fun getAttestation() = retrofitService.getAttestation().success

    /**
     * The Call is returned unexecuted; the ids travel as the request body.
     */
    override fun clearIsNew(ids: List<Int>) = retrofitService.clearIsNew(ids)
}
