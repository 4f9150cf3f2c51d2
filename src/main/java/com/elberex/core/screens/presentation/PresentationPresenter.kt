package com.elberex.core.screens.presentation

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** Shows a web package: online from its URL without the extension, or from its unpacked download. */
abstract class PresentationPresenter<V : PresentationAndroidView<V, *>> :
    ListPresenter<BaseRouter, V, PresentationInteractor, PresentationArguments>() {
    protected val scope = MainScope()

    override fun viewCreated() = view.setTitle(arguments.title)

    /** The unpacked folder of the downloaded package as a file URL; null when it is not on the device. */
    fun urlForDownloaded(): String? = interactor.unpacked(arguments.url)?.let { "file://$it" }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }
}
