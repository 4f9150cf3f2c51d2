package com.elberex.core.services.favorites.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A favorite changed on the device and not sent yet: favorite is whether it was added or taken
 * away.
 */
@DatabaseTable
class FavoriteOfflineBean : FavoriteBean() {
    @DatabaseField
    var favorite: Boolean = false

    fun isFavorite(): Boolean = favorite
}
