/*
 * Binds DownloadService lazily and relays its queue's progress. whenBound runs an action at once
 * while a binder is held; otherwise it queues the action and starts one bind. onServiceConnected
 * sets up the binder, subscribes this object to its progress, stores it and runs the queue in
 * order. Each progress callback then goes to every listener held at that moment, and
 * onServiceDisconnected drops the binder and the bound flag so the next whenBound binds again.
 */
package com.elberex.core.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.elberex.downloadable.DownloadService
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.di.AppContext
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The app's binding to the DownloadService: binds it on first use and inits its queue, runs what
 * was asked before the binding came, and hands the queue's progress to the app's listeners, which
 * can come and go.
 */
class DownloadServiceConnection @Inject constructor(@AppContext private val context: Context) :
    ServiceConnection, DownloadProgressListener {
    /**
     * Copy-on-write, so a listener may add or remove listeners while a callback is being forwarded
     * without breaking the loop.
     */
    private val listeners = CopyOnWriteArrayList<DownloadProgressListener>()
    private val pending = mutableListOf<(DownloadServiceBinder) -> Unit>()
    private var bound = false

    var binder: DownloadServiceBinder? = null
        private set

    fun whenBound(action: (DownloadServiceBinder) -> Unit) {
        binder?.let { return action(it) }
        pending += action
        // bound stays false when bindService returns false, so a later call tries again.
        if (!bound) {
            bound = context.bindService(Intent(context, DownloadService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    fun addListener(listener: DownloadProgressListener) {
        listeners.addIfAbsent(listener)
        // An empty action only makes sure the service gets bound, so progress starts reaching the
        // listener.
        whenBound {}
    }

    fun removeListener(listener: DownloadProgressListener) {
        listeners.remove(listener)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as DownloadServiceBinder
        // A null KeyStore makes the factory use the platform's default trust store; first throws
        // when no X509 trust manager is among the results.
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers
        binder.init(context, SSLContext.getDefault(), trustManagers.first { it is X509TrustManager } as X509TrustManager)
        binder.addProgressListener(this)
        // Stored before the queue runs, so an action that calls whenBound again runs at once
        // instead of being queued.
        this.binder = binder
        pending.toList().also { pending.clear() }.forEach { it(binder) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
        bound = false
    }

    override fun onStart(downloadable: Downloadable) = listeners.forEach { it.onStart(downloadable) }

    override fun onProgress(downloadable: Downloadable, progress: Int) = listeners.forEach { it.onProgress(downloadable, progress) }

    override fun onComplete(downloadable: Downloadable) = listeners.forEach { it.onComplete(downloadable) }

    override fun onStop(downloadable: Downloadable) = listeners.forEach { it.onStop(downloadable) }

    override fun onRemove(downloadable: Downloadable) = listeners.forEach { it.onRemove(downloadable) }

    override fun onError(downloadable: Downloadable, throwable: Throwable) = listeners.forEach { it.onError(downloadable, throwable) }
}
