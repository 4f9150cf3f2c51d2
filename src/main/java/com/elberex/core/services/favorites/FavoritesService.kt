package com.elberex.core.services.favorites

import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteKey
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.network.FavoritesApiService
import com.elberex.core.services.favorites.network.FavoritesDatabaseModel
import com.elberex.core.services.favorites.network.FavoritesSendRepository
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Singleton

@Singleton
class FavoritesService {
    private val api = BaseApp.getApplication().assembly.getInstance(FavoritesApiService::class.java)
    private val database =
        BaseApp.getApplication().assembly.getInstance(FavoritesCompoundProvider::class.java)
    private val repository =
        BaseApp.getApplication().assembly.getInstance(FavoritesSendRepository::class.java)
    private val store = BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)

    suspend fun fetch(
        type: String? = null
    ): List<FavoriteBean> {
        // Without favorites in the response the local cache is left untouched
        val favorites = api.getFavorites(type).success?.favorites ?: return emptyList()
        // The mapped list is cached under the requested type, a null type included, and the same
        // list is returned.
        return favorites.map { FavoriteBean(it) }.apply {
            database.setItems(
                type,
                this
            )
        }
    }

    suspend fun getFavorites(limit: Int = -1): List<FavoriteBean> {
        return database.getFavorites(limit = limit)
    }

    suspend fun updateFavorite(item: FavoriteOfflineBean) {
        // The local write comes first so isFavorite and getFavorites show the change before the
        // server answers.
        database.addObject(item)

        // Only a successful send triggers the refetch, and only for this item's entity type, so
        // that type's cached list is replaced by the server's copy.
        repository.sendData(
            EmitBuilder<FavoritesDatabaseModel>()
                .onSuccess { _, _ -> fetch(item.id.entityType) }
                .build()
        )
    }

    fun isFavorite(id: Int, type: String): Boolean {
        return database.isFavorite(FavoriteKey(type, id))
    }

    fun addList(items: List<FavoriteBean>) {
        database.addList(items)
    }
}
