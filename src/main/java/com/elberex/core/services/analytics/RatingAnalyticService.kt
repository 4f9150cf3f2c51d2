/*
 * Sends the rating module's badge-details click as a named action through the injected tracker.
 */
package com.elberex.core.services.analytics

import javax.inject.Inject

/** The rating module's analytic events. */
class RatingAnalyticService @Inject constructor(private val tracker: AnalyticTracker) {
    fun sendBadgeDetailsClickEvent() = tracker.sendAction("rating_badge_details_click")
}
