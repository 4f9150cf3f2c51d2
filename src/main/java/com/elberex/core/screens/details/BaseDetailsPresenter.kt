package com.elberex.core.screens.details

import com.elberex.screens.types.base.presenter.Presenter

/**
 * A details screen's presenter: when shown for the first time, or after needReload, it loads its
 * data from the device (loadData); when that finds nothing it asks the server (receiveData), whose
 * answer ends in onReceiveSuccess, which loads again, or onReceiveFailed.
 */
abstract class BaseDetailsPresenter<R : Any, V : BaseDetailsView<*>, I : Any, A> : Presenter<R, V, I, A>() {
    private var reload = true

    /** Loads the screen's data from the device; false when there is none. */
    abstract fun loadData(): Boolean

    open fun receiveData() = onReceiveFailed()

    override fun showed() {
        super.showed()
        if (reload) reloadData()
    }

    open fun reloadData() {
        reload = false
        if (loadData()) onDataLoaded() else receiveData()
    }

    fun needReload() {
        reload = true
    }

    open fun onDataLoaded() = view.onDataLoaded()

    open fun onReceiveSuccess() {
        if (loadData()) onDataLoaded() else onReceiveFailed()
    }

    open fun onReceiveFailed() = view.onDataNotLoaded()
}
