/*
 * Shows one interview's details (level, title, markdown description, question count and status)
 * with a start button and a favourite bookmark in the menu, and forwards their clicks to
 * InterviewDetailsPresenter. The presenter fills the screen through the setters and the show and
 * hide calls. The download button is handled by a DetailsDownloadsViewMiddleware that exists only
 * after bindDownloadsMiddleware. bindView must run before any setter, since the text views are
 * lateinit and throw if read unset.
 */
package com.elberex.attestation.screens.interviews.details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.elberex.attestation.R
import com.elberex.attestation.screens.DetailsDownloadsPresenterMiddleware
import com.elberex.attestation.screens.DetailsDownloadsViewMiddleware
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.quantityString
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButton
import javax.inject.Inject

class InterviewDetailsAndroidView @Inject constructor(private val networkDialogWrapper: NetworkDialogWrapper) :
    BaseDetailsView<InterviewDetailsPresenter>() {

    /**
     * Null until bindDownloadsMiddleware runs; until then the three download calls below do
     * nothing.
     */
    private var downloadsMiddleware: DetailsDownloadsViewMiddleware? = null
    /**
     * Set by prepareMenu; the icon setters do nothing before the menu exists or when it lacks the
     * favourite item.
     */
    private var favoriteMenuItem: MenuItem? = null
    private lateinit var levelView: TextView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var questionCountView: TextView
    private lateinit var statusView: TextView
    private lateinit var startButton: View

    override fun getLayoutId() = R.layout.screen_attestation_interview_details

    override fun getPlaceHolderLayoutId() = R.layout.screen_details_placeholder

    override fun getMenuResourceId() = R.menu.menu_favorite

    override fun bindView(view: View) {
        levelView = view.findViewById(R.id.level_name)
        titleView = view.findViewById(R.id.title)
        descriptionView = view.findViewById(R.id.description_test)
        questionCountView = view.findViewById(R.id.question_count)
        statusView = view.findViewById(R.id.status)
        startButton = view.findViewById(R.id.button_start)
        startButton.setOnClickListener { presenter.onStartInterviewClick() }
    }

    /**
     * Needs root already inflated, since it looks up the download_content button there; a second
     * call replaces the middleware.
     */
    fun bindDownloadsMiddleware(middleware: DetailsDownloadsPresenterMiddleware) {
        downloadsMiddleware = DetailsDownloadsViewMiddleware(middleware, root,
            root.findViewById<ElberexButton>(R.id.download_content), true, networkDialogWrapper)
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        setTitle(context.getString(R.string.tests_details_interview_title))
    }

    override fun prepareMenu(menu: Menu?) {
        favoriteMenuItem = menu?.findItem(R.id.favorite)
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        // Other items return false so that the base view or the system can handle them.
        if (menuItem?.itemId != R.id.favorite) return false
        presenter.onFavoriteClick()
        return true
    }

    fun setLevelName(name: String?) {
        levelView.text = name
    }

    fun setName(name: String) {
        titleView.text = name
    }

    fun setDescription(description: String) {
        // An empty description hides the view but still goes through toMarkDown.
        descriptionView.visibility = if (description.isEmpty()) View.GONE else View.VISIBLE
        descriptionView.toMarkDown(description)
    }

    fun setQuestionCount(count: Int) {
        // The count is passed twice, once to pick the plural form and once to fill the
        // placeholder: 1 gives the singular text and 5 the plural one.
        questionCountView.text = context.quantityString(R.plurals.tests_details_question_count, count, count)
    }

    fun hideStartButton() {
        startButton.visibility = View.GONE
    }

    fun showAsCompleted() = statusView.setText(R.string.tests_interview_completed_text)

    fun showAsAvailable() = statusView.setText(R.string.tests_interview_available_text)

    fun showDownloadContentButton() {
        downloadsMiddleware?.showDownloadContentButton()
    }

    fun hideDownloadContentButton() {
        downloadsMiddleware?.hideDownloadContentButton()
    }

    fun showAlertHasContent() {
        downloadsMiddleware?.showAlertHasContent()
    }

    fun showVideoConferenceRunningWarning() =
        Notifier.notify(root, R.string.common_unable_to_open_zoom_meeting_in_progress_toast, Notifier.Length.LONG)

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun setIsFavoriteActive() {
        // tint mutates a wrapped copy of the drawable, so other users of ic_bookmark_active keep
        // their own colour.
        favoriteMenuItem?.icon = tint(this, R.drawable.ic_bookmark_active, R.color.favoriteActive)
    }

    fun setIsFavoriteInactive() {
        // The plain drawable drops the tint again.
        favoriteMenuItem?.setIcon(R.drawable.ic_bookmark)
    }
}
