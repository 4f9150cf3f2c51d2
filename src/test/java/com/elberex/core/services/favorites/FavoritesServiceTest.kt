/*
 * Exercises the favorites service and the two stores beneath it against the host's stub server: a
 * compound store of fetched rows and an offline store of changes not yet sent. Changes go through
 * updateFavorite, which is expected to store, send and refetch while the server is up, and to keep
 * the change offline when it is down. Reads merge both stores, newest first, with local changes
 * shadowing fetched rows. Each service and store is looked up from the application's assembly on
 * every access, so all calls reach the instances the started host built.
 */
package com.elberex.core.services.favorites

import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteKey
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.stubs.start.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesServiceTest {
    private val host = AppHost().start()
    private val assembly get() = BaseApp.getApplication().assembly
    private val service get() = assembly.getInstance(FavoritesService::class.java)
    private val offline get() = assembly.getInstance(FavoritesOfflineProvider::class.java)
    private val store get() = assembly.getInstance(FavoritesCompoundProvider::class.java)

    @After
    fun stop() = host.shutdown()

    /**
     * Renders each bean as "type id", e.g. a key of task and 42 gives "task 42", so comparisons
     * ignore every other field.
     */
    private fun keys(list: List<FavoriteBean>) = list.map { "${it.id.entityType} ${it.id.entityId}" }

    /**
     * createdAt is what the merged read sorts by, newest first.
     */
    private fun bean(type: String, id: Int, createdAt: Int) = FavoriteBean().apply {
        this.id = FavoriteKey(type, id)
        this.createdAt = createdAt
    }

    @Test
    fun updateFavoriteStoresSendsAndRefetches() = runBlocking {
        // The last argument turns the favorite on here; the later calls pass false to take one
        // away.
        service.updateFavorite(taskFavorite(42, "Quarterly report", null, true))
        assertTrue(service.isFavorite(42, "task"))
        assertEquals(listOf(42), host.server.favoriteIds("task"))
        // The offline store is empty once the send has gone through.
        assertFalse(offline.isNotEmpty())
        assertEquals("Quarterly report", service.getFavorites().single { it.id.entityType == "task" }.name)

        // Taking away a favorite that came from the server.
        service.fetch("test")
        // fetch loads the server's favorites of the type, which include test 7.
        assertTrue(service.isFavorite(7, "test"))
        service.updateFavorite(attestationTestFavorite(7, "Safety at work", 1, "Basic", false))
        assertFalse(service.isFavorite(7, "test"))
        // The removal reached the server, which now holds no test favorites.
        assertEquals(emptyList<Int>(), host.server.favoriteIds("test"))
        assertEquals(listOf("task 42"), keys(service.getFavorites()))
    }

    @Test
    fun unsentChangesStayOfflineAndWinTheMergedRead() = runBlocking {
        service.fetch("test")
        // With the host shut down the sends cannot go through, so both changes are kept in the
        // offline store.
        host.shutdown()
        service.updateFavorite(attestationTestFavorite(7, "Safety at work", 1, "Basic", false))
        service.updateFavorite(taskFavorite(42, "Quarterly report", null, true))

        // isFavorite reads the offline change, which overrides the fetched row of test 7.
        assertFalse(service.isFavorite(7, "test"))
        assertTrue(service.isFavorite(42, "task"))
        assertEquals(setOf("test 7", "task 42"), keys(offline.list).toSet())
        // The key is kept as "type id " through FavoriteKeyPersister.
        assertTrue("task 42 " in offline.dao.queryRaw("select id from favoriteofflinebean").results.map { it[0] })
    }

    @Test
    fun mergedReadFiltersByTypeAndIdsNewestFirstWithLimit() = runBlocking {
        // setItems fills a type's fetched rows; addObject below adds local favorites whose keys
        // can shadow those rows.
        store.setItems("test", listOf(bean("test", 7, 100), bean("test", 8, 300)))
        store.setItems("info", listOf(bean("info", 12, 200)))
        // Turning test 7 off hides its fetched row from every merged read below.
        store.addObject(attestationTestFavorite(7, "", 0, "", false))
        store.addObject(taskFavorite(42, "", null, true).apply { createdAt = 400 })

        // Newest first: task 42 at 400, test 8 at 300, info 12 at 200, with test 7 dropped and
        // test 7's 100 never read.
        assertEquals(listOf("task 42", "test 8", "info 12"), keys(store.getFavorites()))
        // limit = 2 keeps the first two of that order.
        assertEquals(listOf("task 42", "test 8"), keys(service.getFavorites(limit = 2)))
        assertEquals(listOf("test 8"), keys(store.getFavorites("test")))
        // The id filter keeps 7 and 8, then the removed test 7 drops out, leaving test 8.
        assertEquals(listOf("test 8"), keys(store.getFavorites("test", listOf(7, 8))))
        // Asking for 7 alone leaves nothing.
        assertEquals(emptyList<String>(), keys(store.getFavorites("test", listOf(7))))

        // Beans of one key are one in a hashed set, whatever their other fields.
        assertEquals(1, setOf(bean("test", 7, 100), bean("test", 7, 300)).size)

        // The server's answer replaces the type's rows.
        assertEquals(listOf("info 12"), keys(service.fetch("info")))
    }

    @Test
    fun favoriteOfATypeOutsideTheCatalogStaysAfterItsSend() = runBlocking {
        // A competency_test favorite goes through the same store, send and read path as the other
        // types.
        service.updateFavorite(attestationCompetencyFavorite(5, "Leadership", true))
        assertTrue(service.isFavorite(5, "competency_test"))
        // Other favorites may be present, so only those starting with comp are compared.
        assertEquals(listOf("competency_test 5"), keys(service.getFavorites()).filter { it.startsWith("comp") })
        service.updateFavorite(attestationCompetencyFavorite(5, "Leadership", false))
        assertFalse(service.isFavorite(5, "competency_test"))
        // Its removal reached the server as well.
        assertEquals(emptyList<Int>(), host.server.favoriteIds("competency_test"))
    }
}
