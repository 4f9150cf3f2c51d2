/*
 * Maps each user action on tests and interviews to a fixed action string sent through the injected
 * tracker, one stateless call per method. The two start events add the item's id and name, e.g. id
 * 7 and name Safety give "tests_test_start id=7 name=Safety".
 */
package com.elberex.attestation

import com.elberex.core.services.analytics.AnalyticTracker
import javax.inject.Inject

/** The attestation module's analytic events. */
class AttestationAnalyticService @Inject constructor(private val tracker: AnalyticTracker) {
    fun sendTestOpenClickEvent() = tracker.sendAction("tests_test_open_click")

    /**
     * The name goes in as is, so spaces or equals signs in it appear unescaped in the action.
     */
    fun sendTestStartEvent(id: Int, name: String) = tracker.sendAction("tests_test_start id=$id name=$name")

    fun sendTestDownloadContentClickEvent() = tracker.sendAction("tests_test_download_content_click")

    fun sendTestDeleteContentClickEvent() = tracker.sendAction("tests_test_delete_content_click")

    fun sendTestAddToFavoriteEvent() = tracker.sendAction("tests_test_add_to_favorite")

    fun sendDownloadImmediatelyEvent() = tracker.sendAction("tests_download_immediately_click")

    fun sendInterviewOpenClickEvent() = tracker.sendAction("tests_interview_open_click")

    fun sendSurveyStartEvent(id: Int, name: String) = tracker.sendAction("tests_survey_start id=$id name=$name")

    fun sendInterviewDownloadContentClickEvent() = tracker.sendAction("tests_interview_download_content_click")

    fun sendInterviewDeleteContentClickEvent() = tracker.sendAction("tests_interview_delete_content_click")

    fun sendSurveyAddToFavoriteEvent() = tracker.sendAction("tests_survey_add_to_favorite")
}
