/*
 * Builds list rows from the reward list in the screen arguments each time the screen is shown, and
 * opens reward details when a row is clicked. Each row is a ComponentData that holds display
 * components plus an ItemComponent carrying its Reward, which onClick reads back. Unless the
 * viewer is a boss, a header row with the total awarded score goes first. Pull-to-refresh is
 * handed to a listener that is set from outside through setRefreshListener.
 */
package com.elberex.core.screens.rewards_cmn.rewards_category

import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.RatingAnalyticService
import com.elberex.screens.android.screen.list.ListPresenter

import javax.inject.Inject

class RewardsCategoryPresenter @Inject constructor(
    val errorDescProvider: ErrorDescProvider,
    val stringProvider: StringProvider,
    val colorProvider: ColorProvider,
    private val analyticService: RatingAnalyticService
) : ListPresenter<
        BaseRouter,
        RewardsCategoryAndroidView,
        RewardsCategoryInteractor,
        RewardsCategoryScreenArguments>(), OnComponentClickListener {

    /**
     * Stays null until setRefreshListener is called; until then onRefresh does nothing.
     */
    private var refreshListener: (() -> Unit)? = null

    override fun showed() {
        super.showed()
        // Rows are rebuilt from the arguments on every show.
        updateRewardsFromArguments()
    }

    override fun onClick(componentData: ComponentData) {
        val reward = componentData.data[ItemComponent::class.java].let {
            it as? ItemComponent
        }?.value as Reward

        reward.apply {
            // Clears the new flag on the Reward itself and reports it through the interactor, so
            // later clicks on the same reward see isNew as false and skip the report.
            if (isNew) {
                isNew = false
                interactor.sendRewardIsNew(this)
            }
        }
        // Badge analytics are sent only when the screen was opened from the module named rating.
        if (arguments.fromModuleName == "rating") {
            analyticService.sendBadgeDetailsClickEvent()
        }

        router.startRewardDetailsScreen(
            reward,
            isBoss = arguments.isBoss,
            details = arguments.details,
            userId = arguments.userId,
            managerId = arguments.managerId
        )
    }

    override fun onRefresh() {
        refreshListener?.invoke()
    }

    fun updateRewardsFromArguments() {
        // If the arguments or the reward list are null, nothing is set; an empty list clears the
        // view.
        arguments?.rewards?.let { rewards ->
            if (rewards.isNotEmpty()) {
                val data = mutableListOf<ComponentData>()

                // Sums scores of awarded rewards only: awarded rewards worth 10 and 5 plus an
                // unawarded one worth 20 give 15.
                val score = arguments?.rewards
                        ?.filter(Reward::isAwarded)
                        ?.fold(0, { initial, current -> initial + current.scores })
                        ?: 0

                rewards.forEach {
                    ComponentData().apply {
                        // When details is 1 or 2, the comment, new and lock markers are all left
                        // out.
                        if (!it.comment.isNullOrEmpty() &&
                            arguments.details != 1 &&
                            arguments.details != 2) {
                            plusAssign(HasCommentComponent)
                        }

                        if (it.isNew &&
                            arguments.details != 1 &&
                            arguments.details != 2)
                            plusAssign(IsNewComponent)

                        plusAssign(ImageComponent(Image(it.icon)))
                        plusAssign(ImageErrorDescComponent(errorDescProvider.materialStub))

                        if (!it.isAwarded
                            && arguments.details != 1
                            && arguments.details != 2)
                            plusAssign(IsLockComponent)
                        plusAssign(
                            TitleDescriptionComponent(
                                "${ if (it.scores > 0) "+" + it.scores else it.scores }",
                                it.name,
                                if (it.isAwarded) {
                                    colorProvider.highEmphasisColor
                                } else {
                                    colorProvider.disabledColor
                                }
                            )
                        )

                        if (!it.hideCategory) {
                            plusAssign(
                                CategoryComponent(
                                    it.categoryName ?: ""
                                )
                            )
                        }

                        // onClick reads the Reward back from this component.
                        plusAssign(ItemComponent(it))

                        data.add(this)
                    }
                }

                // The header row with the score title is inserted at index 0, above every reward
                // row, and only for non-boss viewers.
                if (!arguments.isBoss) {
                    ComponentData().apply {
                        plusAssign(IsGroupComponent)
                        plusAssign(
                            TitleDescriptionComponent(
                                stringProvider.getResultsWidgetTitle(score),
                                view.context.getString(R.string.achievements_badges_you_received_title_text)
                            )
                        )
                        data.add(0, this)
                    }
                }

                view.setData(data)
            } else {
                view.setData(listOf())
            }
        }
    }

    fun setRefreshListener(it: () -> Unit) {
        refreshListener = it
    }

}
