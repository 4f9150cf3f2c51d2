package com.elberex.core.services.analytics

/** Sends the app's analytic events to the analytics backend. */
interface AnalyticTracker {
    fun sendAction(action: String)
}
