package com.elberex.info.services.repo

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.providers.InfoCompoundProvider
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Query
import javax.inject.Inject

interface InfoApi {
    /** The category that holds the material, with its subcategories and their materials. */
    @GET("info/catalog")
    suspend fun getCatalog(@Query("material_id") materialId: Int): BaseElberexBean<InfoCategory, Any>
}

/** The info catalog on the server. */
class InfoRepository @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<InfoApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<InfoApi> = InfoApi::class.java

    suspend fun get(id: ID): InfoCategory = retrofitService.getCatalog(id.materialId).success

    /** The part of the catalog that holds this material. */
    class ID(val materialId: Int)
}

/** The catalog from the server, stored on the device, or from the device alone. */
class InfoCompoundRepository @Inject constructor(
    private val network: InfoRepository,
    private val provider: InfoCompoundProvider
) {
    suspend fun updatedAtData(emitter: EmitListener<InfoCategory>, id: InfoRepository.ID, source: Source) {
        emitter.onStart()
        runCatching {
            when (source) {
                Source.NETWORK -> network.get(id).also { provider.addCategory(it) }
                Source.DATABASE -> provider.getHierarchyByMaterialId(id.materialId)!!
            }
        }.onSuccess { emitter.onSuccess(it, source) }.onFailure { emitter.onError(it) }
        emitter.onCompleted()
    }
}
