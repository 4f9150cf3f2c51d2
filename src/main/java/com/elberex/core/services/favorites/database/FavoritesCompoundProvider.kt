/*
 * Combines the online and offline favorites stores into one newest-first view and forwards writes
 * to the matching store. Its three collaborators come from the application assembly when the
 * object is built, so the application must already be set up.
 */
package com.elberex.core.services.favorites.database

import com.elberex.core.app.BaseApp
import javax.inject.Singleton

@Singleton
class FavoritesCompoundProvider {

    private val favorites: FavoritesProvider = BaseApp.getApplication().assembly.getInstance(FavoritesProvider::class.java)
    private val favoritesOffline: FavoritesOfflineProvider = BaseApp.getApplication().assembly.getInstance(FavoritesOfflineProvider::class.java)
    private val merger: FavoriteMerger = BaseApp.getApplication().assembly.getInstance(FavoriteMerger::class.java)

    fun isFavorite(id: FavoriteKey): Boolean {
        // True when at least one entry survives the merge and filter for this single type and id.
        return getFavorites(id.entityType, listOf(id.entityId)).firstOrNull() != null
    }

    fun getFavorites(type: String? = null, ids: List<Int> = emptyList(), limit: Int = -1): List<FavoriteBean> {
        // A null type reads every favorite, a type with no ids reads that whole type, and a type
        // with ids reads only those entities.
        val value = when (type) {
            null -> Pair(favorites.getList(), favoritesOffline.getList())
            else -> when (ids.isEmpty()) {
                true -> Pair(favorites.getByType(type), favoritesOffline.getByType(type))
                false -> Pair(favorites.getByTypeAndIds(type, ids), favoritesOffline.getByTypeAndIds(type, ids))
            }
        }


        return merger.mergeList(value.first, value.second)
                .filter {
                    // Offline entries stay only while isFavorite() holds; all other entries are
                    // kept.
                    when(it) {
                        is FavoriteOfflineBean -> it.isFavorite()
                        else -> true
                    }
                }
                .sortedByDescending { it.createdAt }
                .let {
                    // A limit of -1 means no limit; a limit of 3 over five merged entries keeps
                    // the three with the largest createdAt.
                    if (limit != -1) {
                        it.take(limit)
                    } else {
                        it
                    }
                }
    }

    fun getItems() = this.getFavorites()

    fun addObject(item: FavoriteOfflineBean) {
        this.favoritesOffline.addObject(item)
    }

    fun addList(items: List<FavoriteBean>) {
        this.favorites.addList(items)
    }

    fun setItems(type: String?, it: List<FavoriteBean>) {
        // A null type replaces the whole online list; otherwise only entries of that type are
        // replaced.
        if (type == null) {
            this.favorites.set(it)
            return
        }

        this.favorites.setForType(type, it)
    }

    fun hasStatistic() = this.favoritesOffline.isNotEmpty()
}
