/*
 * Shows a test's details screen and forwards the user's actions to the presenter. The presenter
 * fills the screen through the setters and show or hide methods. Each child view is found lazily
 * under `root`, so these calls only work once the layout has been inflated. The download methods
 * go through the middleware set in `bindMiddleware`, and the favorite icon methods use the menu
 * item captured in `prepareMenu`. Before either setup step has run, those methods do nothing.
 */
package com.elberex.attestation.screens.tests.details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.elberex.attestation.R
import com.elberex.attestation.screens.DetailsDownloadsPresenterMiddleware
import com.elberex.attestation.screens.DetailsDownloadsViewMiddleware
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.quantityString
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.ElberexButton
import com.elberex.core.view.image.ElberexImageView
import javax.inject.Inject

class TestDetailsAndroidView @Inject constructor(private val networkDialogWrapper: NetworkDialogWrapper,
                                                          private val deepLinkHandler: DeepLinkHandler,
                                                          private val handler: ElberexTimeHandler): BaseDetailsView<TestDetailsPresenter>() {

    /**
     * Stays null until `bindMiddleware` runs, so the three download methods below are no-ops until
     * then because they use safe calls.
     */
    private var downloadsMiddleware: DetailsDownloadsViewMiddleware? = null
    /**
     * Taken from the application's assembly when the view is built, not from the injected
     * constructor.
     */
    private val hapticsService: HapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    fun bindMiddleware(downloadsMiddleware: DetailsDownloadsPresenterMiddleware) {
        // Looks up the download button under `root` right away, so `root` must already be inflated
        // when this is called. The boolean is passed through unchanged.
        this.downloadsMiddleware = DetailsDownloadsViewMiddleware(downloadsMiddleware,
                root,
                root.findViewById<ElberexButton>(R.id.download_content),
                false,
                networkDialogWrapper
        )
    }

    override fun getPlaceHolderLayoutId(): Int {
        return R.layout.screen_details_placeholder
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_attestation_test_details
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_favorite
    }

    /**
     * Assigned in `prepareMenu`. If the menu was null or has no favorite item, it stays null and
     * the icon setters do nothing.
     */
    private var favoriteMenuItem: MenuItem? = null

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        favoriteMenuItem = menu?.findItem(R.id.favorite)
    }

    /**
     * Left empty because every child view is fetched lazily on first use.
     */
    override fun bindView(view: View) {}

    override fun onDataLoaded() {
        super.onDataLoaded()
        // Runs after the base class has handled loaded data, then sets a fixed title instead of
        // the test name.
        setTitle(context.getString(R.string.tests_details_test_title))
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        menuItem?.let {
            when (menuItem.itemId) {
                R.id.favorite -> {
                    // Gives haptic feedback before the presenter toggles the favorite. For every
                    // item, the result still comes from the base class.
                    hapticsService.trigger(root)
                    presenter.onFavoriteClick()
                }
            }
        }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * Each lazy lookup runs once, on first access, and its result is cached, even when that result
     * is null.
     */
    private val titleTextView: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.title)
    }

    private val levelTextView: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.level_name)
    }

    private val questionCountTextView: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.question_count)
    }

    private val timeTextView: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.time)
    }

    private val turnTextView: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.turn_count)
    }

    /**
     * Declared non-null, unlike the other views. Only `setDescription` uses it, and only when
     * there is text to show.
     */
    private val descriptionTextView: TextView by lazy {
        return@lazy root.findViewById<TextView>(R.id.description_test)
    }

    private val descriptionLayout: View? by lazy {
        return@lazy root.findViewById<View>(R.id.description_layout)
    }

    private val buttonStartView: View? by lazy {
        return@lazy root.findViewById<View>(R.id.button_start)
    }

    private val buttonDetailsView: View? by lazy {
        return@lazy root.findViewById<View>(R.id.button_details)
    }

    private val resultsChecking: TextView? by lazy {
        return@lazy root.findViewById<TextView>(R.id.results_checking)
    }

    private val certificateView: View? by lazy {
        root.findViewById<View>(R.id.certificate)
    }

    fun setLevelName(name: String) {
        levelTextView?.text = name
    }

    fun setName(name: String) {
        titleTextView?.text = name
    }

    fun setDescription(description: String?) {
        if (description.isNullOrEmpty()) {
            // `INVISIBLE` keeps the description area's space in the layout, so the content below
            // it does not move up.
            descriptionLayout?.visibility = View.INVISIBLE
        } else {
            descriptionLayout?.visibility = View.VISIBLE
            descriptionTextView.toMarkDown(description)
        }
    }

    fun setQuestionCount(count: Int) {
        // The count both chooses the plural form and fills the placeholder. For example, 1 selects
        // the singular form and prints 1.
        questionCountTextView?.text = context.quantityString(R.plurals.tests_details_question_count, count, count)
    }

    fun setTestTime(minutes: Int) {
        timeTextView?.text = context.quantityString(R.plurals.tests_details_time_limit_minutes, minutes, minutes)
    }

    fun setTurn(current: Int, max: Int) {
        // The plural form is chosen by `max`, not `current`. For current 2 and max 3, the form for
        // 3 is used and both numbers are filled in.
        turnTextView?.text = context.quantityString(R.plurals.common_attempt_number_fraction_text, max, current, max)
    }

    fun showStartButton() {
        // Each call sets a new listener and replaces the previous one, so calling it more than
        // once adds no extra clicks.
        buttonStartView?.setOnClickListener {
            presenter?.onStartTestClick()
        }
        buttonStartView?.visibility = View.VISIBLE
    }

    fun showDetailsButton() {
        buttonDetailsView?.setOnClickListener {
            presenter?.onDetailsClick()
        }
        buttonDetailsView?.visibility = View.VISIBLE
    }

    fun hideStartButton() {
        buttonStartView?.visibility = View.GONE
    }

    fun hideDetailsButton() {
        buttonDetailsView?.visibility = View.GONE
    }

    fun hideButtons() {
        // The start button becomes invisible but keeps its space, while the details button is
        // removed from the layout.
        buttonStartView?.visibility = View.INVISIBLE
        buttonDetailsView?.visibility = View.GONE
    }

    fun showAlertHasContent() {
        downloadsMiddleware?.showAlertHasContent()
    }

    fun showDownloadContentButton() {
        downloadsMiddleware?.showDownloadContentButton()
    }

    fun hideDownloadContentButton() {
        downloadsMiddleware?.hideDownloadContentButton()
    }

    fun showIsChecking(checking: Boolean) {
        resultsChecking?.visibility = if (checking) View.VISIBLE else View.GONE
    }

    fun setCertificate(certificate: Certificate?) {
        if (certificate != null) {
            // Looks up the child views inside the certificate container on every call, not through
            // cached fields.
            val image = certificateView?.findViewById<View>(R.id.image) as ElberexImageView
            image.setImage(null as String?)

            val title = certificateView?.findViewById<View>(R.id.title) as TextView
            title.setText(R.string.common_certificate_text)

            // Joins the "received" label and the formatted receiving date with a single space.
            val text = String.format("%s %s",
                    context.getString(R.string.common_certificate_received_date_text),
                    handler.convertLongToDateString(certificate.receivingDate))
            val description = certificateView?.findViewById<View>(R.id.description) as TextView
            description.text = text

            certificateView?.visibility = View.VISIBLE

            // The listener captures this certificate, and a later call replaces it with the new
            // one.
            certificateView?.setOnClickListener {
                presenter?.onClickCertificate(certificate)
            }
        } else {
            // A null certificate removes the whole certificate block from the layout.
            certificateView?.visibility = View.GONE
        }
    }

    fun showVideoConferenceRunningWarning() {
        // Shows a long message anchored to the screen's root view.
        Notifier.notify(root,
                R.string.common_unable_to_open_zoom_meeting_in_progress_toast,
                Notifier.Length.LONG)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun setIsFavoriteActive() {
        // Uses a drawable tinted with the active favorite color. The inactive setter below uses
        // the plain icon and then invalidates the options menu.
        favoriteMenuItem?.icon = tint(this, R.drawable.ic_bookmark_active, R.color.favoriteActive)
    }

    fun setIsFavoriteInactive() {
        favoriteMenuItem?.setIcon(R.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }
}
