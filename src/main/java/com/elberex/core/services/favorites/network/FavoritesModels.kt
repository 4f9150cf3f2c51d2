package com.elberex.core.services.favorites.network

import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.repository.Mapper
import com.google.gson.annotations.SerializedName

/** The unsent favorites of the device. */
class FavoritesDatabaseModel(val favorites: List<FavoriteOfflineBean>)

/** The favorites as they are sent: each key, and whether it is added or taken away. */
class FavoritesSendModel(val favorites: List<Item>) {
    class Item(
        @Transient val type: String,
        val id: Int,
        @SerializedName("is_favorite") val isFavorite: Boolean
    )
}

class FavoritesDatabaseToSendDataMapper : Mapper<FavoritesDatabaseModel, FavoritesSendModel> {
    override fun map(from: FavoritesDatabaseModel) = FavoritesSendModel(
        from.favorites.map { FavoritesSendModel.Item(it.id.entityType, it.id.entityId, it.isFavorite()) }
    )
}
