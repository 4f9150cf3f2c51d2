/*
 * Holds the favorite keys produced once favorites are sent to the server.
 */
package com.elberex.core.services.favorites.network

import com.elberex.core.services.favorites.database.FavoriteKey

class FavoritesNetworkModel(
    val ids: List<FavoriteKey>
)
