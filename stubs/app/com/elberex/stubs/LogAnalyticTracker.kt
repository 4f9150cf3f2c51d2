// Stand-in for the analytics backend, which has no served package: events are written to the log.
package com.elberex.stubs

import android.util.Log
import com.elberex.core.services.analytics.AnalyticTracker

class LogAnalyticTracker : AnalyticTracker {
    override fun sendAction(action: String) {
        Log.i("Analytics", action)
    }
}
