package com.elberex.core.services.favorites.database

/** Lays the device's unsent changes over the server's favorites. */
class FavoriteMerger {
    /** The offline rows, then the server rows that no offline row has the key of. */
    fun mergeList(server: List<FavoriteBean>, offline: List<FavoriteOfflineBean>): List<FavoriteBean> {
        val changed = offline.map { it.id }.toSet()
        return offline + server.filter { it.id !in changed }
    }
}
