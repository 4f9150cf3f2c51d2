/*
 * Keeps the user's favorites in a local database and syncs them with the server. fetch downloads
 * the favorites, wraps each one in a FavoriteBean and stores the list under the requested type.
 * updateFavorite writes an offline bean locally first, then asks the send repository to push data,
 * and refetches that entity type on success. The top-level builders create one FavoriteOfflineBean
 * per kind of entity, keyed by a FavoriteKey made of a type string and an id.
 */
package com.elberex.core.services.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteKey
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.network.FavoritesApiService
import com.elberex.core.services.favorites.network.FavoritesDatabaseModel
import com.elberex.core.services.favorites.network.FavoritesSendRepository
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Singleton

@Singleton
class FavoritesService {
    /**
     * The dependencies come from the application's assembly when the instance is created, so
     * BaseApp must be initialised before the first FavoritesService is built.
     */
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
        // apply hands the mapped list to the database and returns that same list, so callers
        // receive exactly what was cached for this type; a null type is passed to both the API and
        // the database.
        return favorites.map { FavoriteBean(it) }.apply {
            database.setItems(
                type,
                this
            )
        }
    }

    /**
     * The limit is passed to the database unchanged, default -1 included; how that value is
     * treated is decided by the provider.
     */
    suspend fun getFavorites(limit: Int = -1): List<FavoriteBean> {
        return database.getFavorites(limit = limit)
    }

    suspend fun updateFavorite(item: FavoriteOfflineBean) {
        // Storing the item before sending means the local favorite state changes before any
        // network work starts, even if the send later fails.
        database.addObject(item)

        // The send call is not given the item; only its success callback uses it, refetching the
        // item's entity type, for example "task", to refresh that part of the cache from the
        // server.
        repository.sendData(
            EmitBuilder<FavoritesDatabaseModel>()
                .onSuccess { _, _ -> fetch(item.id.entityType) }
                .build()
        )
    }

    /**
     * The lookup uses the type together with the id, so id 5 of "task" and id 5 of "event" are
     * separate entries.
     */
    fun isFavorite(id: Int, type: String): Boolean {
        return database.isFavorite(FavoriteKey(type, id))
    }

    fun addList(items: List<FavoriteBean>) {
        database.addList(items)
    }
}

/**
 * Each builder sets only the fields that matter for its kind, and the rest keep the defaults of
 * FavoriteOfflineBean; the literal type string in the key is what isFavorite and fetch-by-type
 * rely on.
 */
fun learningProgramFavorite(
    id: Int,
    name: String,
    moduleId: Int,
    moduleName: String,
    image: Image?,
    categoryId: Int,
    categoryName: String,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("learning_program", id)
    bean.image = image
    bean.moduleId = moduleId
    bean.moduleName = moduleName
    bean.name = name
    bean.categoryId = categoryId
    bean.categoryName = categoryName
    bean.favorite = isFavorite
    return bean
}

fun infoCategoryFavorite(
    id: Int,
    name: String,
    image: Image?,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("info_category", id)
    bean.image = image
    bean.name = name
    bean.favorite = isFavorite
    return bean
}

fun infoMaterialFavorite(
    id: Int,
    name: String,
    image: Image?,
    categoryId: Int,
    categoryName: String,
    subcategoryId: Int,
    subcategoryName: String,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("info", id)
    bean.image = image
    bean.name = name
    bean.categoryId = categoryId
    bean.categoryName = categoryName
    bean.subcategoryId = subcategoryId
    bean.subcategoryName = subcategoryName
    bean.favorite = isFavorite
    return bean
}

fun attestationTestFavorite(
    id: Int,
    name: String,
    levelId: Int,
    levelName: String,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("test", id)
    bean.name = name
    bean.levelId = levelId
    bean.levelName = levelName
    bean.favorite = isFavorite
    return bean
}

fun attestationInterviewFavorite(
    id: Int,
    name: String,
    levelId: Int,
    levelName: String,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("interview", id)
    bean.name = name
    bean.levelId = levelId
    bean.levelName = levelName
    bean.favorite = isFavorite
    return bean
}

fun attestationCompetencyFavorite(
    id: Int,
    name: String,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("competency_test", id)
    bean.name = name
    bean.favorite = isFavorite
    return bean
}

fun discoverFavorite(
    id: Int,
    name: String,
    image: Image?,
    categoryId: Int,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("discover", id)
    bean.image = image
    bean.name = name
    bean.categoryId = categoryId
    bean.categoryName = bean.categoryName
    bean.favorite = isFavorite
    return bean
}

/**
 * The event's name passes through toString and its favorite flag through the toBoolean helper, so
 * the bean receives a String and a Boolean whatever form the event stores them in.
 */
fun eventsFavorite(event: EventDto): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("event", event.id)
    bean.name = event.name.toString()
    bean.favorite = event.isFavorite.toBoolean()
    return bean
}

/**
 * The price is stored as the given Long, with no conversion.
 */
fun shopProductFavorite(
    id: Int,
    name: String,
    image: Image?,
    price: Long,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("shop_product", id)
    bean.name = name
    bean.image = image
    bean.price = price
    bean.favorite = isFavorite
    return bean
}

fun taskFavorite(
    id: Int,
    name: String,
    image: Image?,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("task", id)
    bean.name = name
    bean.image = image
    bean.favorite = isFavorite
    return bean
}

/**
 * The subordinate flag is stored through the toInt helper because the bean keeps it as an Int,
 * unlike favorite, which is assigned as a Boolean.
 */
fun myteamEmployeeFavorite(
    id: Int,
    name: String,
    image: Image?,
    chiefEmail: String,
    chiefName: String,
    isDirectSubordinate: Boolean,
    isFavorite: Boolean
): FavoriteOfflineBean {
    val bean = FavoriteOfflineBean()
    bean.id = FavoriteKey("team", id)
    bean.name = name
    bean.image = image
    bean.chiefEmail = chiefEmail
    bean.chiefName = chiefName
    bean.isDirectSubordinate = isDirectSubordinate.toInt()
    bean.favorite = isFavorite
    return bean
}
