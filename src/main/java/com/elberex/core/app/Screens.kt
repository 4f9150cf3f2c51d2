package com.elberex.core.app

import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.update_screen.UpdateAndroidView
import com.elberex.core.screens.update_screen.UpdateInteractor
import com.elberex.core.screens.update_screen.UpdatePresenter
import com.elberex.learningprograms.LearningProgramsAndroidRouter
import com.elberex.learningprograms.screens.details.LearningProgramDetailsAndroidView
import com.elberex.learningprograms.screens.details.LearningProgramDetailsInteractor
import com.elberex.learningprograms.screens.details.LearningProgramDetailsPresenter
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
    const val LEARNING_PROGRAM = "learning_program"

    val all: Map<String, Screen> = mapOf(
        UPDATE to Screen(UpdatePresenter::class.java, UpdateAndroidView::class.java, UpdateInteractor::class.java),
        LEARNING_PROGRAM to Screen(LearningProgramDetailsPresenter::class.java, LearningProgramDetailsAndroidView::class.java,
            LearningProgramDetailsInteractor::class.java, LearningProgramsAndroidRouter::class.java)
    )
}
