/*
 * Queries the offline favorites table, keyed by FavoriteKey, either by entity type alone or by
 * type plus a list of entity ids, using FavoriteBean's column-name constants.
 */
package com.elberex.core.services.favorites.database

import com.elberex.core.app.BaseApp
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Singleton

@Singleton
class FavoritesOfflineProvider @Throws(SQLException::class)
constructor()
    : DaoExtender<FavoriteKey, FavoriteOfflineBean>(
        BaseApp.getApplication().assembly.getInstance(FavoritesDaoProvider::class.java),
        FavoriteOfflineBean::class.java) {

    init {
        // Turns off ORMLite's object cache, so each query builds new bean instances instead of
        // returning cached ones.
        dao.setObjectCache(false)
    }

    fun getByType(type: String): List<FavoriteOfflineBean> {
        val queryBuilder = dao.queryBuilder()

        queryBuilder
                .where()
                .eq(FavoriteBean.COLUMN_ENTITY_TYPE, type)

        return queryBuilder.query()
    }

    fun getByTypeAndIds(type: String, ids: List<Int>): List<FavoriteOfflineBean> {
        val queryBuilder = dao.queryBuilder()

        queryBuilder
                .where()
                .eq(FavoriteBean.COLUMN_ENTITY_TYPE, type)
                .and()
                .`in`(FavoriteBean.COLUMN_ENTITY_ID, ids)

        return queryBuilder.query()
    }
}
