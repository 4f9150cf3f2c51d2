/*
 * Sends the offline favorites to the server, with one API call per type, and deletes the given
 * beans from the offline store. The two mappers passed to the base class convert the network model
 * to the database model and the database model to the send model.
 */
package com.elberex.core.services.favorites.network

import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.database.FavoriteKey
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.core.services.repository.SendRepository

class FavoritesSendRepository : SendRepository<FavoritesNetworkModel, FavoritesSendModel, FavoritesDatabaseModel>(
    FavoritesNetworkToDatabaseMapper(),
    FavoritesDatabaseToSendDataMapper()
) {
    private val favoritesProvider: FavoritesOfflineProvider =
        BaseApp.getApplication().assembly.getInstance(FavoritesOfflineProvider::class.java)

    private val favoritesApiService: FavoritesApiService =
        BaseApp.getApplication().assembly.getInstance(FavoritesApiService::class.java)

    override suspend fun getFromDatabase(args: Array<Any?>): FavoritesDatabaseModel {
        return FavoritesDatabaseModel(
            favorites = favoritesProvider.list
        )
    }

    override suspend fun addToNetwork(model: FavoritesSendModel): FavoritesNetworkModel {
        // Each distinct type gets one updateFavorites call. For example, items of types A, A, B
        // give two calls: one for A with two items and one for B with one item.
        model.favorites.groupBy {
            it.type
        }.forEach { (type, items) ->
            favoritesApiService.updateFavorites(
                type = type,
                items = items
            )
        }

        // Keys are built from every sent favorite in its original order, not in grouped order.
        return FavoritesNetworkModel(
            ids = model.favorites.map {
                FavoriteKey(
                    entityType = it.type,
                    entityId = it.id
                )
            }
        )
    }

    override suspend fun addToDatabase(model: FavoritesDatabaseModel) {
        // Removes the given beans from the offline store instead of inserting them.
        favoritesProvider.deleteListObjects(model.favorites)
    }

    override fun onError(error: Throwable) {
    }

}
