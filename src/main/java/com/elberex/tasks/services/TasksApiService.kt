/*
 * Binds TasksApi to RetrofitInteractorService by returning its interface class; the base URL, HTTP
 * client and event bus arrive by injection and pass unchanged to the base class.
 */
package com.elberex.tasks.services

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import javax.inject.Inject
import okhttp3.OkHttpClient

class TasksApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<TasksApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<TasksApi> = TasksApi::class.java
}
