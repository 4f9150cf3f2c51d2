/*
 * Tells the server that a reward has been seen, through RewardsApiService.
 */
package com.elberex.core.screens.rewards_cmn.rewards_category

import com.elberex.core.data.Reward
import com.elberex.core.screens.rewards_cmn.RewardsApiService
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class RewardsCategoryInteractor @Inject constructor(private val api: RewardsApiService) : Interactor() {
    fun sendRewardIsNew(reward: Reward) {
        // The suspending call runs through runCoroutineWithEmitter with a bare EmitBuilder, and
        // nothing here reads its result.
        runCoroutineWithEmitter(EmitBuilder<Any?>().build()) { api.setRewardViewed(reward.id) }
    }
}
