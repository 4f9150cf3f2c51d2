/*
 * Embeds the rewards category screen inside this one. It builds its own RewardsCategoryPresenter
 * and view, wires them to this presenter's router and refresh, and feeds them badges as they load.
 * Loaded badges become the category screen's arguments together with this screen's isBoss,
 * details, userId, managerId and fromModuleName.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import android.view.View
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Reward
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryAndroidView
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryInteractor
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryPresenter
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryScreenArguments
import com.elberex.core.services.Notifier
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elberex.screens.types.base.view.AndroidView

/** Holds the rewards category list, which shows the loaded badges, and the FAB. */
class RewardsInfinityAndroidView : AndroidView<RewardsInfinityPresenter>() {
    private lateinit var fab: FloatingActionButton
    private val categoryView = RewardsCategoryAndroidView()
    /**
     * A new presenter instance that belongs to this view alone.
     */
    private val category = BaseApp.getApplication().assembly.newInstance(RewardsCategoryPresenter::class.java)

    override fun getLayoutId() = R.layout.screen_rewards_infinity

    override fun bindView(view: View) {
        fab = view.findViewById(R.id.rewards_fab)
        fab.setOnClickListener { presenter.onFabClick() }
        // The child presenter gets its view, interactor, router and refresh listener before the
        // child view is created and added below.
        category.view = categoryView
        category.interactor = BaseApp.getApplication().assembly.newInstance(RewardsCategoryInteractor::class.java)
        category.router = presenter.router
        // The list's pull to refresh reloads through this screen's presenter.
        category.setRefreshListener { presenter.onRefresh() }
        categoryView.presenter = category
        val container = view.findViewById<ViewGroup>(R.id.rewards_container)
        // The child view is inflated into rewards_container using the host activity.
        container.addView(categoryView.create(activity, container))
    }

    fun showRewards(rewards: List<Reward>) = with(presenter.arguments) {
        // Each load replaces the child's arguments, and the child then redraws from them.
        category.setArguments(RewardsCategoryScreenArguments(rewards, isBoss, details, userId, managerId, fromModuleName))
        category.updateRewardsFromArguments()
    }

    fun showLoadError() = Notifier.notify(root, R.string.rewards_load_error, Notifier.Length.LONG)

    fun showFab() {
        fab.show()
    }

    fun hideFab() {
        fab.hide()
    }

    /**
     * Showing this screen is passed on as showing the child list.
     */
    override fun showed() = category.showed()
}
