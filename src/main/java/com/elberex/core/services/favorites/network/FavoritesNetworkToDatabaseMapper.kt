/*
 * Builds a database model holding one FavoriteOfflineBean per network key, in the same order, with
 * only its id set to that key.
 */
package com.elberex.core.services.favorites.network

import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.repository.Mapper

class FavoritesNetworkToDatabaseMapper : Mapper<FavoritesNetworkModel, FavoritesDatabaseModel> {

    override fun map(from: FavoritesNetworkModel): FavoritesDatabaseModel {
        return FavoritesDatabaseModel(
            favorites = from.ids.map {
                FavoriteOfflineBean().apply {
                    id = it
                }
            }
        )
    }
}
