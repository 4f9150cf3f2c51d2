/*
 * Maps each screen name to a Screen, which holds classes rather than instances.
 * ScreenActivity.open looks a name up in all, builds the presenter, view and interactor through
 * the assembly, and builds the router through its constructor that takes the activity. A Screen
 * given no router class uses AndroidRouter. urlConverters builds a new list on every read, and
 * openDeepLink takes the first converter whose forType accepts the link's first path segment.
 */
package com.elberex.core.app

import com.elberex.core.parser.UrlConverter
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.interviews.details.InterviewDetailsAndroidView
import com.elberex.attestation.screens.interviews.details.InterviewDetailsInteractor
import com.elberex.attestation.screens.interviews.details.InterviewDetailsPresenter
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidView
import com.elberex.attestation.screens.tests.details.TestDetailsInteractor
import com.elberex.attestation.screens.tests.details.TestDetailsPresenter
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryAndroidView
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryInteractor
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryPresenter
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityAndroidView
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityInteractor
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityPresenter
import com.elberex.core.screens.update_screen.UpdateAndroidView
import com.elberex.core.screens.update_screen.UpdateInteractor
import com.elberex.core.screens.update_screen.UpdatePresenter
import com.elberex.learningprograms.deeplinks.LearningProgramUrlConverter
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.screens.details.InfoMaterialDetailsAndroidView
import com.elberex.info.screens.details.InfoMaterialDetailsInteractor
import com.elberex.info.screens.details.InfoMaterialDetailsPresenter
import com.elberex.learningprograms.LearningProgramsAndroidRouter
import com.elberex.learningprograms.screens.details.LearningProgramDetailsAndroidView
import com.elberex.learningprograms.screens.details.LearningProgramDetailsInteractor
import com.elberex.learningprograms.screens.details.LearningProgramDetailsPresenter
import com.elberex.profile.screens.downloads.DownloadsInteractor
import com.elberex.profile.screens.downloads.DownloadsPresenter
import com.elberex.profile.screens.downloads.DownloadsView
import com.elberex.core.screens.presentation.PresentationInteractor
import com.elberex.core.screens.presentation.html.HtmlAndroidView
import com.elberex.core.screens.presentation.html.HtmlPresenter
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormPresenter
import com.elberex.learningprograms.screens.longread.LongreadInteractor
import com.elberex.learningprograms.screens.longread.LongreadPresenter
import com.elberex.learningprograms.screens.longread.LongreadView
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsInteractor
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsPresenter
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsView
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.screens.process.TaskProcessInteractor
import com.elberex.tasks.screens.process.TaskProcessPresenter
import com.elberex.tasks.screens.process.TaskProcessView

/** The parts of a screen; the host activity builds each through the assembly. */
class Screen(
    val presenter: Class<out Presenter<*, *, *, *>>,
    val view: Class<out AndroidView<*>>,
    val interactor: Class<*>,
    val router: Class<out AndroidRouter> = AndroidRouter::class.java
)

/** The screens this app holds, by name. */
object Screens {
    /**
     * These names are what ScreenActivity.intent puts in the screen extra; each must be a key of
     * all, or open throws IllegalArgumentException.
     */
    const val UPDATE = "update"
    const val INFO_MATERIAL = "info_material"
    const val REWARDS_CATEGORY = "rewards_category"
    const val REWARDS_INFINITY = "rewards_infinity"
    const val TEST_DETAILS = "test_details"
    const val INTERVIEW_DETAILS = "interview_details"
    const val TASK_PROCESS = "task_process"
    const val LEARNING_PROGRAM = "learning_program"
    /**
     * PROFILE_DOWNLOADS, UPDATE and both rewards screens use the default AndroidRouter.
     */
    const val PROFILE_DOWNLOADS = "profile_downloads"
    /**
     * HTML and SCORM have their own presenter and view classes but share the
     * PresentationInteractor class.
     */
    const val HTML = "html"
    const val SCORM = "scorm"
    /**
     * LONGREAD and LONGREAD_CONTENTS use LearningProgramsAndroidRouter, as LEARNING_PROGRAM does.
     */
    const val LONGREAD = "longread"
    const val LONGREAD_CONTENTS = "longread_contents"

    /** The converters of deep links, each for the first segments of its module's links. */
    val urlConverters: List<UrlConverter> get() = listOf(LearningProgramUrlConverter())

    /**
     * Each router class listed here needs a constructor taking ScreenActivity. For example,
     * open(TEST_DETAILS, args) builds TestDetailsPresenter, TestDetailsAndroidView,
     * TestDetailsInteractor and AttestationAndroidRouter.
     */
    val all: Map<String, Screen> = mapOf(
        UPDATE to Screen(UpdatePresenter::class.java, UpdateAndroidView::class.java, UpdateInteractor::class.java),
        REWARDS_CATEGORY to Screen(RewardsCategoryPresenter::class.java, RewardsCategoryAndroidView::class.java,
            RewardsCategoryInteractor::class.java),
        REWARDS_INFINITY to Screen(RewardsInfinityPresenter::class.java, RewardsInfinityAndroidView::class.java,
            RewardsInfinityInteractor::class.java),
        INFO_MATERIAL to Screen(InfoMaterialDetailsPresenter::class.java, InfoMaterialDetailsAndroidView::class.java,
            InfoMaterialDetailsInteractor::class.java, InfoAndroidRouter::class.java),
        TEST_DETAILS to Screen(TestDetailsPresenter::class.java, TestDetailsAndroidView::class.java,
            TestDetailsInteractor::class.java, AttestationAndroidRouter::class.java),
        INTERVIEW_DETAILS to Screen(InterviewDetailsPresenter::class.java, InterviewDetailsAndroidView::class.java,
            InterviewDetailsInteractor::class.java, AttestationAndroidRouter::class.java),
        TASK_PROCESS to Screen(TaskProcessPresenter::class.java, TaskProcessView::class.java, TaskProcessInteractor::class.java,
            TasksRouter::class.java),
        LEARNING_PROGRAM to Screen(LearningProgramDetailsPresenter::class.java, LearningProgramDetailsAndroidView::class.java,
            LearningProgramDetailsInteractor::class.java, LearningProgramsAndroidRouter::class.java),
        PROFILE_DOWNLOADS to Screen(DownloadsPresenter::class.java, DownloadsView::class.java, DownloadsInteractor::class.java),
        HTML to Screen(HtmlPresenter::class.java, HtmlAndroidView::class.java, PresentationInteractor::class.java),
        SCORM to Screen(ScormPresenter::class.java, ScormAndroidView::class.java, PresentationInteractor::class.java),
        LONGREAD to Screen(LongreadPresenter::class.java, LongreadView::class.java, LongreadInteractor::class.java,
            LearningProgramsAndroidRouter::class.java),
        LONGREAD_CONTENTS to Screen(LongreadContentsPresenter::class.java, LongreadContentsView::class.java,
            LongreadContentsInteractor::class.java, LearningProgramsAndroidRouter::class.java)
    )
}
