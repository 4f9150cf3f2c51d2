package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.data.Reward
import io.reactivex.functions.BiConsumer

/** Shows the loaded badges, or that they could not be loaded. */
class RatingBadgeSubscriber(private val presenter: RewardsInfinityPresenter) : BiConsumer<List<Reward>?, Throwable?> {
    override fun accept(rewards: List<Reward>?, error: Throwable?) {
        if (rewards != null) presenter.view.showRewards(rewards) else presenter.view.showLoadError()
    }
}
