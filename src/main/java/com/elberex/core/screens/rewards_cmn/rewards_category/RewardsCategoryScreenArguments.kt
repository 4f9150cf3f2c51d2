package com.elberex.core.screens.rewards_cmn.rewards_category

import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments

/**
 * The rewards to list; details 1 and 2 hide their marks, isBoss the score header. fromModuleName
 * "rating" sends the badge click event.
 */
class RewardsCategoryScreenArguments(
    val rewards: List<Reward>?,
    val isBoss: Boolean = false,
    val details: Int? = null,
    val userId: Long? = null,
    val managerId: Int? = null,
    val fromModuleName: String? = null
) : ScreenArguments()
