/*
 * Wraps the blocking rewards request in an RxJava Single.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.data.Reward
import com.elberex.core.screens.rewards_cmn.RewardsApiService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

class RewardsInfinityInteractor @Inject constructor(private val api: RewardsApiService) : Interactor() {
    /**
     * fromCallable defers the request until subscription and runs it on the subscribing thread; a
     * thrown HttpException becomes the Single's error.
     */
    fun getRewards(details: Int?, userId: Long?, isRating: Boolean, managerId: Int): Single<List<Reward>> =
        Single.fromCallable { api.getRewards(details, userId, isRating, managerId) }
}
