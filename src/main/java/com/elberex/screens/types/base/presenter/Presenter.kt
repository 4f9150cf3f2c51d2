package com.elberex.screens.types.base.presenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A screen's logic. The host activity gives it its view, interactor, router and arguments, calls
 * viewCreated once the view is bound, showed and hided as the screen comes and goes, and destroy
 * when it leaves the back stack.
 */
abstract class Presenter<R : Any, V : Any, I : Any, A> {
    lateinit var view: V
    lateinit var interactor: I
    lateinit var router: R
    private var screenArguments: A? = null
    private val disposables = CompositeDisposable()

    val arguments: A
        get() = screenArguments as A

    open fun setArguments(arguments: A) {
        screenArguments = arguments
    }

    open fun viewCreated() {}

    open fun showed() {}

    open fun hided() {}

    open fun destroy() {
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
