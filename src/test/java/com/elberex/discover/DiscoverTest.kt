/*
 * Tests the discover module's context service and its local stores under Robolectric, without
 * AppHost. Network state is faked by giving the active network shadow capabilities, with or
 * without internet. isOnline is expected to follow those capabilities. Adding a listener should
 * register one connectivity callback that forwards to it, and removing the listener should
 * unregister it. The stores are checked by creating rows through their DAOs and reading them back.
 */
package com.elberex.discover

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.screens.certificates.CertificateDaoProvider
import com.elberex.core.services.network.NetworkStateListener
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.data.beans.DiscoverIsNewBean
import com.j256.ormlite.dao.Dao
import com.elberex.discover.services.IDiscoverContextInteractorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun network(online: Boolean) {
        // Fresh capabilities carry no internet; only the online case adds NET_CAPABILITY_INTERNET,
        // and no transport is set either way.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Replaces what the shadow reports for the active network, which the service reads on each
        // isOnline check.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun contextServiceFollowsTheNetworkAndPassesListenersOn() {
        // Taken from the application's assembly, so it is the instance the app wires.
        val service = BaseApp.getApplication().assembly.getInstance(IDiscoverContextInteractorService::class.java)
        network(false)
        assertFalse(service.isOnline)
        network(true)
        assertTrue(service.isOnline)

        val heard = mutableListOf<Boolean>()
        val listener = object : NetworkStateListener {
            override fun onNetworkStateChanged(isConnected: Boolean) { heard += isConnected }
        }
        service.addNetworkListener(listener)
        // single() requires exactly one registered callback, the one added for the listener;
        // calling its onAvailable stands in for the system reporting a network.
        shadowOf(connectivity).networkCallbacks.single().onAvailable(connectivity.activeNetwork!!)
        // onAvailable reaches the listener as true.
        assertEquals(listOf(true), heard)
        service.removeNetworkListener(listener)
        // Removing the only listener leaves no callback registered.
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }

    @Test
    fun storeCreatesItsTablesAndHoldsRows() {
        // Made directly on the application rather than taken from the assembly.
        val store = DiscoverDaoProvider(app)
        // Local helper that fixes the id type to Int and takes the DAO type from the entity class.
        fun <T> dao(type: Class<T>): Dao<T, Int> = store.getDao<Dao<T, Int>, T>(type)
        dao(DiscoverCategoryBean::class.java).create(DiscoverCategoryBean().apply { id = 2; name = "News" })
        dao(DiscoverBean::class.java).create(DiscoverBean().apply { id = 1; name = "Welcome"; categoryId = 2 })
        dao(DiscoverIsNewBean::class.java).create(DiscoverIsNewBean().apply { id = 1; isNew = true })
        // queryForEq matches by column name, so categoryId must be the stored column's name.
        assertEquals("Welcome", dao(DiscoverBean::class.java).queryForEq("categoryId", 2).single().name)
        assertTrue(dao(DiscoverIsNewBean::class.java).queryForId(1).isNew)

        // The certificates store, which no sync fills, holds its rows too.
        val certificates = BaseApp.getApplication().assembly.getInstance(CertificateDaoProvider::class.java)
        certificates.getDao<Dao<Certificate, Int>, Certificate>(Certificate::class.java).create(Certificate().apply { id = 3; receivingDate = 1700000000 })
        // receivingDate reads back as a Long.
        assertEquals(1700000000L, certificates.getDao<Dao<Certificate, Int>, Certificate>(Certificate::class.java).queryForId(3).receivingDate)
    }
}
