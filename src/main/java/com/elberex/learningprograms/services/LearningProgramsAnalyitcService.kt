/*
 * Formats each learning-program event as readable text and sends it through the tracker as an
 * action. Values are joined into the text with Kotlin string templates.
 */
package com.elberex.learningprograms.services

import com.elberex.core.services.analytics.AnalyticTracker
import javax.inject.Inject

/** The learning programs' analytic events. */
class LearningProgramsAnalyitcService @Inject constructor(private val tracker: AnalyticTracker) {
    fun sendProgramOpenEvent(id: Int) = tracker.sendAction("Learning program open: $id")

    fun sendHtmlOpenEvent() = tracker.sendAction("HTML material open")

    /**
     * A null material or program id appears in the text as null.
     */
    fun sendHtmlStartEvent(materialId: Int?, title: String, programId: Int?, programName: String) =
        tracker.sendAction("HTML material start: $materialId $title, program $programId $programName")

    fun sendScormOpenEvent() = tracker.sendAction("SCORM material open")

    /**
     * Here the program name may also be null, and then it shows as null.
     */
    fun sendScormStartEvent(materialId: Int?, title: String, programId: Int?, programName: String?) =
        tracker.sendAction("SCORM material start: $materialId $title, program $programId $programName")

    fun sendDownloadEvent(id: Int) = tracker.sendAction("Learning program download: $id")

    fun sendRatingEvent(id: Int, rating: Int) = tracker.sendAction("Learning program rating: $id $rating")

    fun sendAddToFavoriteEvent(id: Int) = tracker.sendAction("Learning program add to favorites: $id")

    /**
     * The longread events carry no id or page.
     */
    fun sendLongreadChangePageEvent() = tracker.sendAction("Longread page change")

    fun sendLongreadFinishedEvent() = tracker.sendAction("Longread finished")

    fun sendLongreadCloseEvent() = tracker.sendAction("Longread close")
}
