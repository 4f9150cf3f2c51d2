package com.elberex.screens.android.screen.list

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.types.base.presenter.Presenter

/** A presenter of a list screen, which can close itself and hear what a screen it opened returns. */
abstract class ListPresenter<R : BaseRouter, V : Any, I : Any, A> : Presenter<R, V, I, A>() {
    fun back() = router.back()

    open fun setResultArguments(arguments: ResultScreenArguments?) {}
}
