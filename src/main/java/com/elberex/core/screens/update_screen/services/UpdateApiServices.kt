/*
 * Asks the server for the latest Android build of a company. It goes through a Retrofit service
 * that is built from the shared base URL, HTTP client and event bus.
 */
package com.elberex.core.screens.update_screen.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.dto.training.UploadUrlDto
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import javax.inject.Inject
import okhttp3.OkHttpClient

class UpdateApiServices @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<UpdateApi>(baseUrl, okHttpClient, appEventBus) {

    override fun getServiceClass(): Class<UpdateApi> = UpdateApi::class.java

    /**
     * Builds a JSON object with os fixed to "android" and the given company id. The response
     * wrapper is returned unchanged, so callers must check its success and error parts themselves.
     */
    suspend fun getLastBuild(companyId: Int): BaseElberexBean<UploadUrlDto, Any> {
        return retrofitService.getLastBuild(
            json {
                "os" to "android"
                "company_id" to companyId
            }
        )
    }
}
