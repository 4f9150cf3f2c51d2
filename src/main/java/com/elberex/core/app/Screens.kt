package com.elberex.core.app

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.interviews.details.InterviewDetailsAndroidView
import com.elberex.attestation.screens.interviews.details.InterviewDetailsInteractor
import com.elberex.attestation.screens.interviews.details.InterviewDetailsPresenter
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidView
import com.elberex.attestation.screens.tests.details.TestDetailsInteractor
import com.elberex.attestation.screens.tests.details.TestDetailsPresenter
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.update_screen.UpdateAndroidView
import com.elberex.core.screens.update_screen.UpdateInteractor
import com.elberex.core.screens.update_screen.UpdatePresenter
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView

/** The parts of a screen; the host activity builds each through the assembly. */
class Screen(
    val presenter: Class<out Presenter<*, *, *, *>>,
    val view: Class<out AndroidView<*>>,
    val interactor: Class<*>,
    val router: Class<out AndroidRouter> = AndroidRouter::class.java
)

/** The screens this app holds, by name. */
object Screens {
    const val UPDATE = "update"
    const val TEST_DETAILS = "test_details"
    const val INTERVIEW_DETAILS = "interview_details"

    val all: Map<String, Screen> = mapOf(
        UPDATE to Screen(UpdatePresenter::class.java, UpdateAndroidView::class.java, UpdateInteractor::class.java),
        TEST_DETAILS to Screen(TestDetailsPresenter::class.java, TestDetailsAndroidView::class.java,
            TestDetailsInteractor::class.java, AttestationAndroidRouter::class.java),
        INTERVIEW_DETAILS to Screen(InterviewDetailsPresenter::class.java, InterviewDetailsAndroidView::class.java,
            InterviewDetailsInteractor::class.java, AttestationAndroidRouter::class.java)
    )
}
