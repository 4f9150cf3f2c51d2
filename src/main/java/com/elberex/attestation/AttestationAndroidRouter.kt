/*
 * Starts attestation activities by class name through the hosting activity, adding the extras each
 * screen reads. Every public route builds a fresh Intent, puts its extras and passes it to start
 * with one of the class-name constants. The screens are referred to only by string.
 */
package com.elberex.attestation

import android.content.Intent
import com.elberex.core.app.ScreenActivity
import com.elberex.core.data.Certificate
import com.elberex.core.screens.AndroidRouter

/**
 * Routes of the attestation screens. The test and interview process, the strict mode alert, the
 * final details and the certificate are screens this project does not hold: each route sends the
 * intent that screen is started with.
 */
open class AttestationAndroidRouter(activity: ScreenActivity) : AndroidRouter(activity) {
    fun startTestProcessScreen(id: Int) = start(TEST_PROCESS, Intent().putExtra(EXTRA_ID, id))

    fun startTestProcessAlertScreen(id: Int) = start(TEST_PROCESS_ALERT, Intent().putExtra(EXTRA_ID, id))

    fun startTestFinalDetailsScreen(id: Int, isTest: Boolean) =
        start(TEST_FINAL_DETAILS, Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_IS_TEST, isTest))

    fun startCertificateScreen(certificate: Certificate, isTablet: Boolean) =
        start(CERTIFICATE, Intent().putExtra(EXTRA_CERTIFICATE, certificate).putExtra(EXTRA_IS_TABLET, isTablet))

    fun startInterviewProcessScreen(id: Int) = start(INTERVIEW_PROCESS, Intent().putExtra(EXTRA_ID, id))

    /**
     * setClassName with the activity as context uses the app's own package; a wrong constant fails
     * only when startActivity runs, never at compile time.
     */
    private fun start(screen: String, intent: Intent) = activity.startActivity(intent.setClassName(activity, screen))

    companion object {
        const val TEST_PROCESS = "com.elberex.attestation.screens.tests.process.TestProcessActivity"
        const val TEST_PROCESS_ALERT = "com.elberex.attestation.screens.tests.alert.TestProcessAlertActivity"
        const val TEST_FINAL_DETAILS = "com.elberex.attestation.screens.tests.final_details.TestFinalDetailsActivity"
        // Points outside the attestation package; renaming that activity must be mirrored here.
        const val CERTIFICATE = "com.elberex.core.screens.certificates.CertificateActivity"
        const val INTERVIEW_PROCESS = "com.elberex.attestation.screens.interviews.process.InterviewProcessActivity"
        // Extra keys the started screens read back under the same names.
        const val EXTRA_ID = "id"
        const val EXTRA_IS_TEST = "is_test"
        const val EXTRA_CERTIFICATE = "certificate"
        const val EXTRA_IS_TABLET = "is_tablet"
    }
}
