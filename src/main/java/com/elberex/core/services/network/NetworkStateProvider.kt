/*
 * Reports the device's connectivity from ConnectivityManager and pushes changes to listeners. The
 * network callback is registered with the first listener and unregistered after the last one
 * leaves. Each callback re-reads the active network rather than using the network it was given.
 */
package com.elberex.core.services.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.elberex.screens.android.di.AppContext
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

interface NetworkStateListener {
    fun onNetworkStateChanged(isConnected: Boolean)
}

/**
 * The device's network state, from ConnectivityManager; listeners hear when it goes on or off.
 */
class NetworkStateProvider @Inject constructor(@AppContext context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = notifyListeners()
        override fun onLost(network: Network) = notifyListeners()
    }

    /**
     * Null capabilities, as when there is no active network, count as not connected; isWifi works
     * the same way.
     */
    fun isConnected(): Boolean = capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun isWifi(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun addListener(listener: NetworkStateListener) {
        if (listeners.isEmpty()) connectivity.registerDefaultNetworkCallback(callback)
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: NetworkStateListener) {
        // Unregisters only when a listener was actually removed and none remain, so removing an
        // unknown listener changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) connectivity.unregisterNetworkCallback(callback)
    }

    private fun capabilities() = connectivity.getNetworkCapabilities(connectivity.activeNetwork)

    private fun notifyListeners() {
        // Read once, so every listener gets the same value.
        val connected = isConnected()
        listeners.forEach { it.onNetworkStateChanged(connected) }
    }
}
