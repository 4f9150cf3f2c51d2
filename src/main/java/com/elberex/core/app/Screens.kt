package com.elberex.core.app

import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.update_screen.UpdateAndroidView
import com.elberex.core.screens.update_screen.UpdateInteractor
import com.elberex.core.screens.update_screen.UpdatePresenter
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.screens.details.InfoMaterialDetailsAndroidView
import com.elberex.info.screens.details.InfoMaterialDetailsInteractor
import com.elberex.info.screens.details.InfoMaterialDetailsPresenter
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
    const val INFO_MATERIAL = "info_material"

    val all: Map<String, Screen> = mapOf(
        UPDATE to Screen(UpdatePresenter::class.java, UpdateAndroidView::class.java, UpdateInteractor::class.java),
        INFO_MATERIAL to Screen(InfoMaterialDetailsPresenter::class.java, InfoMaterialDetailsAndroidView::class.java,
            InfoMaterialDetailsInteractor::class.java, InfoAndroidRouter::class.java)
    )
}
