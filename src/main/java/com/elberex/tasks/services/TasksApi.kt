/*
 * Declares the Retrofit endpoints for tasks: fetching a task, checking one field's value,
 * uploading a file, sending answers and marking a task seen. Every call is a suspend function
 * whose reply comes wrapped in BaseElberexBean with TaskError as the error side, so callers unwrap
 * success or error from that bean.
 */
package com.elberex.tasks.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.tasks.data.api.response.AnswersRequest
import com.elberex.tasks.data.api.response.SendResult
import com.elberex.tasks.data.api.response.TaskDto
import com.elberex.tasks.data.api.response.TaskError
import com.elberex.tasks.data.api.response.UploadedFile
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface TasksApi {
    @GET("tasks/{id}")
    suspend fun getTask(@Path("id") id: Int): BaseElberexBean<TaskDto?, TaskError>

    /** Success is 1 when the body's "value" suits the field. */
    @POST("tasks/{id}/fields/{field}/check")
    suspend fun checkField(@Path("id") id: Int, @Path("field") fieldId: Int, @Body body: JsonObject): BaseElberexBean<Int?, TaskError>

    /**
     * Multipart pairs with the Part parameters: the user id goes as a named part, while the
     * unnamed file part must arrive as a ready MultipartBody.Part that carries its own headers.
     */
    @Multipart
    @POST("files/upload")
    suspend fun upload(@Part("user_id") userId: RequestBody, @Part file: MultipartBody.Part): BaseElberexBean<UploadedFile?, TaskError>

    @POST("tasks/{id}/answers")
    suspend fun sendAnswers(@Path("id") id: Int, @Body body: AnswersRequest): BaseElberexBean<SendResult?, TaskError>

    @POST("tasks/{id}/seen")
    suspend fun markSeen(@Path("id") id: Int): BaseElberexBean<Int?, TaskError>
}
