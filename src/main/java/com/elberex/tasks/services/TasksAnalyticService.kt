/*
 * Sends the tasks module's analytic events, each method one fixed action name through
 * AnalyticTracker with no extra data: task opened, scan opened, scan succeeded, favorite added and
 * answers sent.
 */
package com.elberex.tasks.services

import com.elberex.core.services.analytics.AnalyticTracker
import javax.inject.Inject

/** The tasks module's analytic events. */
class TasksAnalyticService @Inject constructor(private val tracker: AnalyticTracker) {
    fun sendTaskDetailsOpenEvent() = tracker.sendAction("Tasks: task opened")

    fun sendScanOpenClickEvent() = tracker.sendAction("Tasks: barcode scan opened")

    fun sendScanSuccessEvent() = tracker.sendAction("Tasks: barcode scanned")

    fun sendTaskAddToFavoriteAction() = tracker.sendAction("Tasks: task added to favorites")

    fun sendAnswerSendEvent() = tracker.sendAction("Tasks: answers sent")
}
