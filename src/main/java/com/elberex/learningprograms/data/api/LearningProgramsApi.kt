package com.elberex.learningprograms.data.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.learningprograms.data.api.response.LearningProgramDto
import com.elberex.learningprograms.data.api.response.LongreadDto
import com.elberex.learningprograms.data.api.response.ScormDataDto
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import javax.inject.Inject

interface LearningProgramsApi {
    @GET("learning-programs/{id}")
    suspend fun getProgram(@Path("id") id: Int): BaseElberexBean<LearningProgramDto, Any>

    /** Stores the user's progress in a material: "progress" (0 to 100) and, for SCORM, "data". */
    @POST("learning-programs/materials/{id}/statistic")
    suspend fun addStatistic(@Path("id") materialId: Int, @Body body: JsonObject): BaseElberexBean<Any, Any>

    @GET("learning-programs/materials/{id}/longread")
    suspend fun getLongread(@Path("id") id: Int): BaseElberexBean<LongreadDto, Any>

    /** The user's reading: a "page" with its "percent" and "time", the "last_page", or a visit's "duration" in seconds. */
    @POST("learning-programs/materials/{id}/longread")
    suspend fun updateLongread(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Any, Any>

    @GET("learning-programs/materials/scorm-data")
    suspend fun getScormData(@Query("ids") ids: String): BaseElberexBean<List<ScormDataDto>, Any>

    /** The user's rating of the program, "rating" from 1 to 5. */
    @POST("learning-programs/{id}/rating")
    suspend fun rate(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Any, Any>
}

class LearningProgramsApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<LearningProgramsApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<LearningProgramsApi> = LearningProgramsApi::class.java
}
