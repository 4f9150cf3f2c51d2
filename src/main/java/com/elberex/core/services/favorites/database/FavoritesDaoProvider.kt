/*
 * Opens the "favorites" database at schema version 4 and registers the FavoriteBean and
 * FavoriteOfflineBean tables in it, so online and offline favorites share one database.
 */
package com.elberex.core.services.favorites.database

import android.content.Context
import com.elberex.objectstore.AndroidDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FavoritesDaoProvider @Inject constructor(
        @AppContext context: Context) :
        AndroidDaoProvider(context, "favorites", null, 4) {
    override fun getTables(): Array<Class<*>> = arrayOf(
        FavoriteBean::class.java,
        FavoriteOfflineBean::class.java
    )
}
