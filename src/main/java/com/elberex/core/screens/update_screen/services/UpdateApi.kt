package com.elberex.core.screens.update_screen.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.dto.training.UploadUrlDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

interface UpdateApi {
    /** The newest build for the body's "os" and "company_id". */
    @POST("builds/last")
    suspend fun getLastBuild(@Body body: JsonObject): BaseElberexBean<UploadUrlDto, Any>
}
