/*
 * Opens the rewards category and infinity screens through AppHost against its local server. The
 * tests check rows, marks, icons, clicks and reloads. The category screen gets the server's
 * rewardsOf(1) list and puts a header row first unless the viewer is a boss. The infinity screen
 * loads from /api/rewards and reloads on a RefreshRewards event and on pull to refresh. It shows
 * its FAB only with a manager id and stops reloading once closed.
 */
package com.elberex.core.screens.rewards_cmn

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.data.Reward
import com.elberex.core.events.MyTeamEventBus
import com.elberex.core.events.RefreshRewards
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryScreenArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityScreenArguments
import com.elberex.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RewardsScreensTest {
    private val host = AppHost()

    @Before
    fun start() {
        host.start()
    }

    @After
    fun stop() = host.shutdown()

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rewards_list)

    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, so the !! holds only
     * while every row is on screen.
     */
    private fun rows(activity: Activity): List<View> = list(activity).let { list ->
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The 1L comes back as the userId extra of the details intent.
     */
    private fun category(details: Int? = null, isBoss: Boolean = false) = host.open(Screens.REWARDS_CATEGORY,
        RewardsCategoryScreenArguments(host.server.rewardsOf(1), isBoss, details, 1L, null, "rating")).get()

    @Test
    fun categoryClickClearsNewAndOpensRewardDetails() {
        val activity = category()
        // Row 0 is the header, so index 1 is the first reward.
        rows(activity)[1].performClick()

        // The click clears the reward's new flag on the server, which happens asynchronously.
        assertTrue(host.idleUntil { !host.server.rewardsOf(1).first().isNew })
        // Analytics events are checked through the log lines written under the tag Analytics.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "rating_badge_details_click" })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.elberex.screen.reward_details", intent.action)
        assertEquals(1, (intent.getSerializableExtra("reward") as Reward).id)
        assertEquals(1L, intent.getSerializableExtra("userId"))
    }

    @Test
    fun categoryListsTheHeaderAndEachRewardWithItsMarks() {
        val context = host.app
        val rows = rows(category())
        // Four rows: the header and three rewards.
        assertEquals(4, rows.size)
        assertEquals("35 points", rows[0].text(R.id.reward_title))
        assertEquals(context.getString(R.string.achievements_badges_you_received_title_text), rows[0].text(R.id.reward_description))

        // The three rewards after the header, in server order.
        val (first, second, third) = rows.drop(1)
        assertEquals("+10", first.text(R.id.reward_title))
        assertEquals("First steps", first.text(R.id.reward_description))
        assertEquals("Learning", first.text(R.id.reward_category))
        assertTrue(first.shows(R.id.reward_new) && first.shows(R.id.reward_comment) && !first.shows(R.id.reward_lock))
        // An unlocked reward's description uses the high-emphasis colour; the locked one at 779
        // uses the disabled colour.
        assertEquals(ContextCompat.getColor(context, R.color.high_emphasis_color),
            first.findViewById<TextView>(R.id.reward_description).currentTextColor)
        assertFalse(second.shows(R.id.reward_category) || second.shows(R.id.reward_new) || second.shows(R.id.reward_comment))
        assertTrue(third.shows(R.id.reward_lock))
        // A badge's icon comes from the server; one with no icon shows the stub.
        assertTrue(host.idleUntil { first.findViewById<ImageView>(R.id.reward_image).drawable is BitmapDrawable })
        assertTrue(third.findViewById<ImageView>(R.id.reward_image).drawable is GradientDrawable)
        assertEquals(ContextCompat.getColor(context, R.color.disabled_color),
            third.findViewById<TextView>(R.id.reward_description).currentTextColor)

        // A boss sees no header; details 1 and 2 show no marks.
        for (details in listOf(1, 2)) {
            val boss = rows(category(details, isBoss = true))
            assertEquals(listOf("First steps", "Team player", "Expert"), boss.map { it.text(R.id.reward_description) })
            assertTrue(boss.none { it.shows(R.id.reward_new) || it.shows(R.id.reward_comment) || it.shows(R.id.reward_lock) })
        }
    }

    @Test
    fun infinityLoadsReloadsAndShowsTheFabOnlyForAManager() {
        // Manager id 2 with the FAB requested.
        val activity = host.open(Screens.REWARDS_INFINITY,
            RewardsInfinityScreenArguments(managerId = 2, isShowFab = true)).get()
        // Counts requests the server saw for the rewards list, so each reload is observed
        // directly.
        val loads = { host.server.requestsOf("/api/rewards") }
        // Both the item count and a single load must hold, so an early extra request fails the
        // wait.
        assertTrue(host.idleUntil { list(activity).adapter!!.itemCount == 2 && loads() == 1 })
        assertEquals("Mentor", rows(activity)[1].text(R.id.reward_description))

        val fab = activity.findViewById<View>(R.id.rewards_fab)
        assertTrue(fab.shows(R.id.rewards_fab))
        fab.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.elberex.screen.fabs", intent.action)
        // The FAB intent sends -1 as userId and the manager id 2 given to the screen.
        assertEquals(-1, intent.getIntExtra("userId", 0))
        assertEquals(2, intent.getSerializableExtra("managerId"))

        // The event reloads the open screen once more.
        BaseApp.getApplication().assembly.getInstance(MyTeamEventBus::class.java).fireEventOnUiThread(RefreshRewards())
        assertTrue(host.idleUntil { loads() == 2 })

        // Pulled down, the list loads again.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.rewards_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(host.idleUntil { loads() == 3 })
        // Shown again and again, the badge's icon was fetched once.
        assertEquals(1, host.server.requestsOf("/files/badge-mentor.png"))

        // Without a manager id the FAB is hidden and the user's own badges load.
        val own = host.open(Screens.REWARDS_INFINITY, RewardsInfinityScreenArguments(isShowFab = true)).get()
        // Without a manager id the list has four items.
        assertTrue(host.idleUntil { list(own).adapter!!.itemCount == 4 })
        assertFalse(own.findViewById<View>(R.id.rewards_fab).shows(R.id.rewards_fab))

        // Closed, the screens no longer load on the event.
        own.onBackPressed()
        activity.onBackPressed()
        // Both screens are closed first, then the count is fixed before the event fires.
        val closed = loads()
        BaseApp.getApplication().assembly.getInstance(MyTeamEventBus::class.java).fireEventOnUiThread(RefreshRewards())
        val end = System.currentTimeMillis() + 1000
        // A full second of idling gives a late load time to happen before the count is compared.
        host.idleUntil { System.currentTimeMillis() > end }
        assertEquals(closed, loads())
    }
}
