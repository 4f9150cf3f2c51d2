/*
 * Callbacks for the end of a synchronization, with a no-op implementation for callers that ignore
 * them.
 */
package com.elberex.core.services.synchronization

/** Hears how a synchronization ends. */
interface UpdateListener {
    fun onEndUpdate()
    fun onError(e: Exception)
}

class EmptyUpdateListener : UpdateListener {
    override fun onEndUpdate() {}
    override fun onError(e: Exception) {}
}
