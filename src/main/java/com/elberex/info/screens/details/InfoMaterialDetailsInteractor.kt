/*
 * Collects the data operations for the info material details screen and delegates each one to a
 * service taken from the app's assembly. Material lookup, the view-date and is-new statistics, and
 * the hierarchy behind favorite updates go through InfoCompoundProvider. Storage and connectivity
 * checks go to the context interactor, and external links go to AdaptationLinkProvider.
 * requestCatalog refreshes a category through InfoCompoundRepository and relays each outcome to an
 * EmitListener supplied by the caller.
 */
package com.elberex.info.screens.details

import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.AdaptationLinkProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.infoMaterialFavorite
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.Source
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.InfoContextInteractorServiceInterface
import com.elberex.info.services.repo.InfoCompoundRepository
import com.elberex.info.services.repo.InfoRepository
import com.elberex.screens.types.base.interactor.Interactor

class InfoMaterialDetailsInteractor : Interactor() {

    /**
     * All five dependencies are resolved once, when the interactor is constructed.
     */
    private val repository =
        BaseApp.getApplication().assembly.getInstance(InfoCompoundRepository::class.java)

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java)

    private val contextInteractor =
        BaseApp.getApplication().assembly.getInstance(InfoContextInteractorServiceInterface::class.java)

    private val linkProvider =
        BaseApp.getApplication().assembly.getInstance(AdaptationLinkProvider::class.java)

    private val favoritesService =
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)

    suspend fun getMaterialById(id: Int): InfoMaterial? {
        // The provider may return several materials for the id; only the first is used, and an
        // empty result yields null.
        return compoundProvider.getMaterialsById(id).firstOrNull()
    }

    fun hasFreeSpace(size: Long): Boolean {
        return contextInteractor.hasFreeSpace(size)
    }

    fun isOnline(): Boolean {
        return contextInteractor.isOnline()
    }

    fun isDownloaded(attachment: String?, size: Long): Boolean {
        return contextInteractor.isDownloaded(attachment, size)
    }

    suspend fun getExternalLink(url: String?, withToken: Boolean?): String {
        // A null url becomes an empty string and a null withToken becomes false before the
        // provider is called.
        return linkProvider.get(url.orEmpty(), withToken ?: false)
    }

    suspend fun updateViewDate(id: Int) {
        // Records the view with the current time in seconds, narrowed from Long to Int by toInt.
        compoundProvider.addMaterialStatisticView(
            InfoMaterialViewDate(
                id,
                SystemExt.currentTimeSeconds().toInt()
            )
        )
    }

    suspend fun updateIsNew(id: Int) {
        compoundProvider.addMaterialStatisticIsNew(
            InfoMaterialIsNew(id)
        )
    }

    suspend fun updateIsFavorite(id: Int, isFavorite: Boolean) {
        // Builds the favorite record from the material's hierarchy. It uses the hierarchy id and
        // title, the first subcategory, and the title and image of that subcategory's first
        // material, while the favorite id stays the requested id. If the hierarchy is missing, or
        // has no subcategory or no material, nothing is updated and the call simply returns.
        // Example: for id 40, hierarchy 7 with subcategories [12, 15] yields a favorite with id
        // 40, category 7 and subcategory 12.
        compoundProvider.getHierarchyByMaterialId(id)?.let { hierarchy ->
            hierarchy.subcategories.firstOrNull()?.let { subcategory ->
                subcategory.materials.firstOrNull()?.let { material ->
                    favoritesService.updateFavorite(
                        infoMaterialFavorite(
                            id,
                            material.title,
                            material.image,
                            hierarchy.id,
                            hierarchy.title,
                            subcategory.id,
                            subcategory.title,
                            isFavorite
                        )
                    )
                }
            }
        }
    }

    suspend fun requestCatalog(id: Int, listener: EmitListener<InfoCategory>) {
        // Always requests Source.NETWORK for InfoRepository.ID(id). The error, the success (with
        // its data and source) and the completion are each forwarded unchanged to listener.
        repository.updatedAtData(
            MainThreadEmitBuilder<InfoCategory>()
                .onError { error -> listener.onError(error) }
                .onSuccess { data, source -> listener.onSuccess(data, source) }
                .onCompleted { listener.onCompleted() }
                .build(),
            InfoRepository.ID(id),
            Source.NETWORK
        )
    }
}
