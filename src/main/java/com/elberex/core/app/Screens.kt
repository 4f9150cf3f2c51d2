package com.elberex.core.app

import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.update_screen.UpdateAndroidView
import com.elberex.core.screens.update_screen.UpdateInteractor
import com.elberex.core.screens.update_screen.UpdatePresenter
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
    const val UPDATE = "update"
    const val TASK_PROCESS = "task_process"

    val all: Map<String, Screen> = mapOf(
        UPDATE to Screen(UpdatePresenter::class.java, UpdateAndroidView::class.java, UpdateInteractor::class.java),
        TASK_PROCESS to Screen(TaskProcessPresenter::class.java, TaskProcessView::class.java, TaskProcessInteractor::class.java,
            TasksRouter::class.java)
    )
}
