/*
 * Keeps favorites, keyed by FavoriteKey, in the local object store through a DAO taken from the
 * app assembly. Its queries filter on the "entity_type" and "entity_id" columns, and setForType
 * swaps out every stored row of one type for a new set.
 */
package com.elberex.core.services.favorites.database

import com.elberex.core.app.BaseApp
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

@Singleton
class FavoritesProvider : DaoExtender<FavoriteKey, FavoriteBean>(
    BaseApp.getApplication().assembly.getInstance(FavoritesDaoProvider::class.java),
    FavoriteBean::class.java
) {

    init {
        dao.setObjectCache(false)
    }

    fun getByType(type: String): List<FavoriteBean> {
        return dao.queryBuilder().apply {
            where().eq("entity_type", type)
        }.query()
    }

    fun getByTypeAndIds(type: String, ids: List<Int>): List<FavoriteBean> {
        return dao.queryBuilder().apply {
            where().eq("entity_type", type)
                .and()
                .`in`("entity_id", ids)
        }.query()
    }

    fun setForType(
        type: String,
        items: List<FavoriteBean>
    ) {
        // Old rows of the type are deleted first, so the stored set for that type ends up matching
        // items. An item whose createOrUpdate throws is printed and skipped, and the remaining
        // items are still written.
        dao.callBatchTasks {
            val delete = dao.deleteBuilder().apply {
                where().eq("entity_type", type)
            }
            delete.delete()
            for (item in items) {
                runCatching {
                    dao.createOrUpdate(item)
                }.onFailure {
                    it.printStackTrace()
                }
            }
        }
    }

    // A limit of -1 returns every stored favorite
    fun getList(limit: Int): List<FavoriteBean> {
        if (limit == -1)
            return list
        // Any other value becomes a row cap on an unfiltered query; for example, 10 yields at most
        // 10 favorites of any type.
        return dao.queryBuilder()
            .limit(limit.toLong())
            .query()
    }
}
