package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.screens.ScreenArguments

/**
 * Whose badges to load: userId's, or those that managerId (the user's own id when null) sees. The FAB
 * shows with a managerId and isShowFab; isBoss, details and fromModuleName go on to the list.
 */
class RewardsInfinityScreenArguments(
    val details: Int? = null,
    val userId: Long? = null,
    val isRating: Boolean = false,
    val managerId: Int? = null,
    val isShowFab: Boolean = false,
    val isBoss: Boolean = false,
    val fromModuleName: String? = null
) : ScreenArguments()
