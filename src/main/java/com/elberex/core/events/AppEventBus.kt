package com.elberex.core.events

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands app events to its listeners, on the main thread. A listener is added once.
 */
open class AppEventBus {
    private val listeners = CopyOnWriteArrayList<AppEventListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: AppEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: AppEventListener) {
        listeners.remove(listener)
    }

    fun fireEventOnUiThread(event: AppEvent) {
        mainHandler.post { listeners.forEach { it.onEvent(event) } }
    }
}
