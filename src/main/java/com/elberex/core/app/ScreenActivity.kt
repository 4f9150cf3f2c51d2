/*
 * Hosts a stack of screens inside one FrameLayout, and only the top screen's content is attached
 * to it. open builds a screen's presenter, view, interactor and router through the assembly and
 * pushes it. back pops and destroys the top screen and reattaches the one below. Back, menu,
 * configuration and activity-result calls all go to the top screen. A screen hears showed only
 * while the activity is resumed and it is still on top. Each Opened keeps the action bar's state,
 * so back can restore it for the screen below.
 */
package com.elberex.core.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.screens.types.base.view.AndroidView

/**
 * The launcher activity: shows one screen at a time from a back stack. It opens the screen named
 * by the extra "screen", with the ScreenArguments of the extra "arguments", and fetches the
 * company's configuration and the user's favorites; a VIEW intent's deep link is opened once the
 * configuration is there.
 */
class ScreenActivity : AppCompatActivity() {
    /**
     * One stack entry: a wired presenter and view, plus the content view that view.create
     * returned, which sits in the container while the entry is on top.
     */
    private class Opened(val presenter: Presenter<Any, Any, Any, Any?>, val view: AndroidView<Any?>, val content: View) {
        /** The action bar's shown state and title while a screen above is open. */
        var bar: Pair<Boolean, CharSequence?>? = null
    }

    /**
     * The last element is the top screen; open and back keep its content as the container's only
     * child.
     */
    private val stack = ArrayDeque<Opened>()
    /**
     * Set in onCreate before any screen opens; open and back add and remove content views here.
     */
    private lateinit var container: FrameLayout
    /**
     * True between onResume and onPause; back and showAfterMenu check it so that showed and hided
     * follow the lifecycle.
     */
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
        val assembly = BaseApp.getApplication().assembly
        val configurationManager = assembly.getInstance(ConfigurationManager::class.java)
        val companyId = assembly.getInstance(CompanyIdProvider::class.java).get()
        // The launch intent's link opens only when the configuration update completes, with state
        // KILLED_APP.
        val deepLink = MainThreadEmitBuilder<Unit>().onCompleted { openDeepLink(intent, ApplicationState.KILLED_APP) }
        runCoroutineWithEmitter(deepLink.build()) { configurationManager.update(companyId) }
        // The user's favorites, which the details screens read: the open one loads again with them.
        val favorites = assembly.getInstance(FavoritesService::class.java)
        // Only a top screen whose presenter is a BaseDetailsPresenter reacts: if resumed it
        // reloads now, otherwise needReload is called instead.
        runCoroutineWithEmitter(MainThreadEmitBuilder<List<FavoriteBean>>().onSuccess { _ ->
            (stack.lastOrNull()?.presenter as? BaseDetailsPresenter<*, *, *, *>)?.run { if (resumed) reloadData() else needReload() }
        }.build()) { favorites.fetch() }
        // With no screen extra nothing is pushed here, and the stack stays empty.
        intent.getStringExtra(EXTRA_SCREEN)?.let {
            // Arguments are null when the extra is absent; open then skips setArguments.
            open(it, intent.getSerializableExtra(EXTRA_ARGUMENTS) as ScreenArguments?)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Android calls onNewIntent before onResume when the activity is not in front, so resumed
        // tells a visible app (OPENED_APP) from one in the background (MINIMIZED_APP).
        openDeepLink(intent, if (resumed) ApplicationState.OPENED_APP else ApplicationState.MINIMIZED_APP)
    }

    /** Hands a VIEW intent's link to the converter registered for its first segment and opens what it gives. */
    private fun openDeepLink(intent: Intent, state: ApplicationState) {
        // Nothing opens for a non-VIEW intent, an intent with no data, or a link no converter
        // claims.
        if (intent.action != Intent.ACTION_VIEW) return
        val url = Url(intent.dataString ?: return)
        // forType gets null when the link has no path segments.
        val converter = Screens.urlConverters.firstOrNull { it.forType(url.pathSegments.firstOrNull()) } ?: return
        // A converter may return null for a link, and then nothing opens.
        converter.convertUrlOrDefault(url, state)?.let { AndroidRouter(this).openLink(it.stringUrl) }
    }

    /**
     * Order matters: the covered screen is hidden and its bar state saved before its content
     * leaves. The new presenter gets its view, interactor, router and arguments before view.create
     * runs. viewCreated runs only after the content is attached and pushed.
     */
    @Suppress("UNCHECKED_CAST")
    fun open(name: String, arguments: ScreenArguments?) {
        // An unknown name throws before the current top is touched.
        val screen = Screens.all[name] ?: throw IllegalArgumentException("No screen $name")
        stack.lastOrNull()?.let {
            hide(it)
            // Stays null when there is no action bar; back then leaves the bar as it is.
            it.bar = supportActionBar?.let { bar -> bar.isShowing to bar.title }
            container.removeView(it.content)
        }
        // Every newly opened screen starts with the bar shown, whatever the covered one had.
        supportActionBar?.show()
        val assembly = BaseApp.getApplication().assembly
        val presenter = assembly.newInstance(screen.presenter) as Presenter<Any, Any, Any, Any?>
        val view = assembly.newInstance(screen.view) as AndroidView<Any?>
        presenter.view = view
        presenter.interactor = assembly.newInstance(screen.interactor)
        // The router class needs a public constructor taking ScreenActivity; otherwise
        // getConstructor throws NoSuchMethodException.
        presenter.router = screen.router.getConstructor(ScreenActivity::class.java).newInstance(this)
        arguments?.let { presenter.setArguments(it) }
        view.presenter = presenter
        val opened = Opened(presenter, view, view.create(this, container))
        container.addView(opened.content)
        stack.addLast(opened)
        presenter.viewCreated()
        // Makes Android call onCreateOptionsMenu again, so the new top's menu replaces the old
        // one.
        invalidateOptionsMenu()
        // When not resumed, onResume shows the top screen later.
        if (resumed) showAfterMenu(opened)
    }

    /** Closes the screen on top, handing the result to the one below; the last one closes the activity. */
    fun back(result: ResultScreenArguments? = null) {
        // Calling back on an empty stack just finishes the activity.
        val top = stack.removeLastOrNull() ?: return finish()
        if (resumed) hide(top)
        // The presenter is destroyed before its view, and both before the content leaves the
        // container.
        top.presenter.destroy()
        top.view.destroy()
        container.removeView(top.content)
        // Popping the only screen finishes the activity.
        val previous = stack.lastOrNull() ?: return finish()
        container.addView(previous.content)
        // Restores the title and visibility saved when this screen was covered.
        previous.bar?.let { (shown, title) -> supportActionBar?.apply { this.title = title; if (shown) show() else hide() } }
        // Only a ListPresenter receives the result; any other presenter drops it.
        result?.let { (previous.presenter as? ListPresenter<*, *, *, *>)?.setResultArguments(it) }
        invalidateOptionsMenu()
        if (resumed) showAfterMenu(previous)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        stack.lastOrNull()?.let { showAfterMenu(it) }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        stack.lastOrNull()?.let { hide(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A view that returns true from onBackPressed consumes the press; otherwise the top screen
        // closes.
        if (stack.lastOrNull()?.view?.onBackPressed() != true) back()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val top = stack.lastOrNull() ?: return false
        // A menuResourceId of 0 means the screen has no menu, so none is shown.
        if (top.view.menuResourceId == 0) return false
        menuInflater.inflate(top.view.menuResourceId, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        stack.lastOrNull()?.view?.prepareMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The top view gets the item first, and the superclass handles it only when the view returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        stack.lastOrNull()?.view?.onMenuItemSelected(item) == true || super.onOptionsItemSelected(item)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        stack.lastOrNull()?.view?.onConfigurationChanged(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stack.lastOrNull()?.view?.onActivityResult(requestCode, resultCode, data)
    }

    private fun show(opened: Opened) {
        opened.presenter.showed()
        opened.view.showed()
    }

    /**
     * Shows the screen once Android has made the options menu, whose items its view keeps as it loads:
     * posted behind the menu's own making, on the same queue.
     */
    private fun showAfterMenu(opened: Opened) = window.decorView.postOnAnimation {
        // The screen may have been covered or popped, or the activity paused, before this runs.
        // For example, after two quick opens only the second screen hears showed.
        if (resumed && stack.lastOrNull() === opened) show(opened)
    }

    private fun hide(opened: Opened) {
        opened.presenter.hided()
        opened.view.hided()
    }

    companion object {
        /**
         * onCreate reads these two extras back: the screen name as a key of Screens.all, and the
         * arguments as a serializable extra.
         */
        const val EXTRA_SCREEN = "screen"
        const val EXTRA_ARGUMENTS = "arguments"

        fun intent(context: Context, screen: String, arguments: ScreenArguments?): Intent =
            Intent(context, ScreenActivity::class.java)
                .putExtra(EXTRA_SCREEN, screen)
                .putExtra(EXTRA_ARGUMENTS, arguments)
    }
}
