/*
 * Loads a user's reward data through the interactor on an IO thread and passes the result to
 * RatingBadgeSubscriber on the main thread, with a progress indicator shown for the duration.
 * Loading runs when the view is created and again on each RefreshRewards event from the bus. The
 * presenter joins the bus in viewCreated and leaves it in destroy.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.MyTeamEventBus
import com.elberex.core.events.RefreshRewards
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.types.base.presenter.Presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class RewardsInfinityPresenter @Inject constructor(
        val userStorage: UserStorage,
        private val eventBus: MyTeamEventBus
) : Presenter<BaseRouter, RewardsInfinityAndroidView, RewardsInfinityInteractor, RewardsInfinityScreenArguments>(),
        AppEventListener {
    var needScroll = true

    override fun onEvent(event: AppEvent?) {
        if (event is RefreshRewards) {
            getRatingBadge()
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        onRefresh()
        // Registration comes after the first load, so a RefreshRewards event fired before this
        // point does not cause a second load.
        eventBus.addListener(this)

        if (arguments.managerId != null && arguments.isShowFab) {
            view.showFab()
        } else {
            view.hideFab()
        }
    }

    override fun destroy() {
        super.destroy()
        eventBus.removeListener(this)
    }

    fun onFabClick() {
        // A missing userId is passed to the router as -1.
        router.startFabsScreen(arguments.userId?.toInt() ?: -1, arguments.managerId)
    }

    fun getRatingBadge() {
        addDisposable(interactor.getRewards(
                arguments.details,
                arguments.userId,
                arguments.isRating,
                arguments?.managerId ?: userStorage.user.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe(RatingBadgeSubscriber(this)))
    }

    fun onRefresh() {
        getRatingBadge()
    }
}
