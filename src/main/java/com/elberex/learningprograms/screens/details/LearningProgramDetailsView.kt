/*
 * Abstract detail screen for a learning program that binds its widgets, forwards user actions
 * (download tap, rating, favorite toggle, material rows through the adapter) to
 * LearningProgramDetailsPresenter, and exposes show and hide methods the presenter calls back.
 * Subclasses supply the header through prepareHeader and the abstract show and hide methods.
 * Dialogs are built on demand; their action buttons lead back into presenter methods, and their
 * close buttons only dismiss. bindView must run before the rating and favorite methods, because it
 * creates the phone bottom-sheet behavior and inflates the toolbar menu that menuFavoriteItem
 * reads. Tablet and phone layouts differ only in how the rating container is found and shown.
 */
package com.elberex.learningprograms.screens.details

import android.content.DialogInterface
import android.content.res.Configuration
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.toHtml
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.ConnectionStabilityWarningDialog
import com.elberex.core.dialogs.DownloadInQueueDialog
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.dialogs.QualityDialogProvider
import com.elberex.core.dialogs.TestDialogBuilder
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.utils.MenuUtils
import com.elberex.core.view.DownloadProgressView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.learning_programs.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/**
 * isTablet picks the rating container id and decides whether the rating panel is a bottom sheet
 * (phone) or a plain view whose visibility is toggled (tablet).
 */
abstract class LearningProgramDetailsView @Inject constructor(
    @IsTablet val isTablet: Boolean
) : BaseDetailsView<LearningProgramDetailsPresenter>() {

    private val recyclerView: RecyclerView by bind(R.id.list)
    private val programProgressBar by bind<ProgressBar>(R.id.progress_program_learning)
    private val pointsLabel by bind<TextView>(R.id.points_text)
    private val percentLabel by bind<TextView>(R.id.percent)
    private val descriptionPercentLabel by bind<TextView>(R.id.description_percent)
    private val successBadge by bind<SuccessIndicatorComponentView>(R.id.success_indicator)
    private val downloadContainer by bind<View>(R.id.download_container)
    private val downloadProgressView by bind<DownloadProgressView>(R.id.download_progress)
    private val ratingBar: RatingBar by bind(R.id.rating_bar)
    /**
     * Resolved on first use, so root already exists. On phones bindView casts it to CardView, so
     * the phone container id must name a CardView.
     */
    private val ratingBarContainer: View by lazy {
        root.findViewById(
            if (isTablet) {
                R.id.rating_bar_container_tablet
            } else {
                R.id.rating_bar_container
            }
        )
    }
    /**
     * Built on first access, which happens in bindView, and given the presenter so actions on
     * material rows reach it.
     */
    private val adapter: LearningProgramMaterialsAdapter by lazy {
        LearningProgramMaterialsAdapter(presenter)
    }

    /**
     * Read from the toolbar's menu on first access; that first access is in bindView, just after
     * menu_favorite is inflated, so the item exists by then.
     */
    private val menuFavoriteItem: MenuItem by lazy {
        root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(
            R.id.favorite
        )
    }

    /**
     * Stays null on tablets, where the container is not a bottom sheet; every use goes through ?.
     * so tablet paths skip it.
     */
    private var ratingSheetBehavior: BottomSheetBehavior<CardView>? = null

    /**
     * Dismiss-only listeners, kept as fields so each dialog's close or OK button reuses one
     * instance instead of a new lambda per show.
     */
    private val onPauseDialogNeutralListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val onDownloadedDialogNegativeListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val noInternetDialogPositiveListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val materialUnavailableDialogListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val testOnCheckingDialogListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val needDownloadDialogNegativeListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val waitDownloadingDialogListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    private val hasContentDialogListener = DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
    }

    /**
     * Posted with a delay by showRatingBar and removed by both showRatingBar and hideRatingBar, so
     * at most one pending expansion exists at a time.
     */
    private val showRatingBarRunnable = Runnable {
        ratingSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * These services are taken from the application's assembly when the view instance is created,
     * so the application must be set up before this view is constructed.
     */
    private val hapticsService = BaseApp.getApplication().assembly.getInstance(
        HapticsService::class.java
    )
    private val qualityDialogProvider = BaseApp.getApplication().assembly.getInstance(
        QualityDialogProvider::class.java
    )
    private val networkDialogWrapper = BaseApp.getApplication().assembly.getInstance(
        NetworkDialogWrapper::class.java
    )

    /**
     * Called first in bindView with the root view, before the list and listeners are set up.
     */
    abstract fun prepareHeader(header: View)

    override fun bindView(view: View) {
        prepareHeader(view)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no item animator, refreshes from setData and onConfigurationChanged redraw rows
        // without animations.
        recyclerView.itemAnimator = null

        downloadContainer.setOnClickListener {
            presenter.onDownloadClick()
        }

        // showRatingBar resets the bar to 0f, which fires this listener; the rating > 0 check
        // keeps that reset from reaching the presenter as a rating.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating > 0) {
                presenter.onRatingChanged(rating)
            }
        }
        // On phones the panel is a hideable bottom sheet with collapsing skipped, so it is only
        // ever expanded or hidden, and it starts hidden.
        if (!isTablet) {
            ratingSheetBehavior = BottomSheetBehavior.from(ratingBarContainer as CardView)
            ratingSheetBehavior?.isHideable = true
            ratingSheetBehavior?.skipCollapsed = true
            ratingSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // The menu has to be inflated here, before menuFavoriteItem is first read on the next
        // line.
        root.findViewById<ElberexToolbar>(R.id.toolbar).inflateMenu(R.menu.menu_favorite)
        menuFavoriteItem.setOnMenuItemClickListener {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
            true
        }
    }

    /**
     * After the base class prepares the menu, the toolbar's own menu items are recolored to match
     * the context's theme.
     */
    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        val themedMenu = root.findViewById<ElberexToolbar>(R.id.toolbar).menu
        MenuUtils.customizeMenuItemsColor(themedMenu, context)
    }

    abstract fun setTitleHeader(title: String)
    abstract fun showDescription(description: String)
    abstract fun hideDescription()
    abstract fun showMayEarnPoints(text: String)
    abstract fun hideMayEarnPoints()
    abstract fun showReviewsCount(reviewsCount: Int)
    abstract fun hideReviewsCount()
    abstract fun showTakeTo(text: String)
    abstract fun hideTakeTo()
    abstract fun showTags(tags: List<ComponentData>)
    abstract fun hideTags()
    abstract fun setImage(imageData: Image, error: Int)
    abstract fun hideFlags()
    abstract fun showFlags()
    abstract fun showNecessarity()
    abstract fun hideNecessarity()
    abstract fun setUserHasReview()
    abstract fun showAwerageScore(average: String)

    /**
     * Shown when a paused download is tapped: continue resumes, delete removes the downloaded
     * parts, close just dismisses.
     */
    fun showOnPauseClickDialog() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.lj_journey_downloading_title_text)
                .setMessage(R.string.lj_journey_downloading_some_already_downloaded_hint_text)
                .setPositiveButton(context.string(R.string.common_continue_downloading_button_text)) {
                    di, _ ->
                    di.dismiss()
                    presenter.continueDownload()
                }
                .setNegativeButton(context.string(R.string.common_delete_downloaded_button_text)) {
                    di, _ ->
                    di.dismiss()
                    presenter.deleteDownloadable()
                }
                .setNeutralButton(
                        context.string(R.string.common_close_button),
                        onPauseDialogNeutralListener
                ).show()
    }

    /**
     * title is placed into the message string so the user sees which program will be deleted; the
     * positive button asks the presenter to delete it.
     */
    fun showOnDownloadedClickDialog(title: String) {

        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.lj_delete_downloaded_journey_alert_title_text)
                .setMessage(
                        context.string(
                                R.string.lj_delete_downloaded_journey_alert_hint_text,
                                title
                        )
                )
                .setPositiveButton(
                    context.string(R.string.common_delete_content_yes_alert_button)
                ) { di, _ ->
                    di.dismiss()
                    presenter.deleteDownloadable()
                }
                .setNegativeButton(
                        context.string(R.string.common_close_button),
                        onDownloadedDialogNegativeListener
                ).show()
    }

    /**
     * The dialog reports the pressed button id; negative removes the item from the download queue,
     * positive starts it now, and any other button does nothing.
     */
    fun showDownloadableInQueueDialog() {
        DownloadInQueueDialog(context) {
            when (it) {
                AlertDialog.BUTTON_NEGATIVE -> {
                    presenter.onRemoveFromQueueClick()
                }
                AlertDialog.BUTTON_POSITIVE -> {
                    presenter.onDownloadNowClick()
                }
            }
        }
    }

    /**
     * Builds the hint from learn_fin_test_no_interr_alert_text (read twice, as text and
     * secondary). It colors the first N chars with R.color.wrong, where N is the length of the
     * part1 string; if part1 is 10 chars, chars 0–9 are colored. It then colors the last
     * occurrence of the part2 string in the same text, but only when that occurrence starts after
     * index 0.
     */
    private fun showHintNotHide(): SpannableString {
        val text = context.resources.getString(R.string.learn_fin_test_no_interr_alert_text)
        val primary = context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part2)
        val secondary = context.resources.getString(R.string.learn_fin_test_no_interr_alert_text)

        val spannablePrimary = SpannableString(secondary)
        var color = context.resources.getColor(R.color.wrong)
        spannablePrimary.setSpan(ForegroundColorSpan(color), 0, context.resources.getString(R.string.common_test_no_inter_hint_selection_text_part1).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        var indexOfSelected = text.lastIndexOf(primary)
        if (indexOfSelected > 0) {
            color = context.resources.getColor(R.color.wrong)
            spannablePrimary.setSpan(ForegroundColorSpan(color), indexOfSelected, indexOfSelected + primary.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannablePrimary
    }

    /**
     * Every nullable argument is optional and skipped when null. Proof info appears only when both
     * userId and date are present. The start and details buttons pass id and materialName back to
     * the presenter.
     */
    fun showTestDialog(id: Int,
                       title: String?,
                       description: String?,
                       threshold: String?,
                       startText: String?,
                       detailsText: String?,
                       userId: String?,
                       date: String?,
                       showHint: Boolean,
                       showSync: Boolean,
                       materialName: String?,
                       attempts: Int?){
        val builder =  TestDialogBuilder(context)
        if (userId != null && date != null) {
            builder.showProofInfo()
            builder.setUserID(userId)
            builder.setDateEndTest(date)
        }
        title?.let { builder.setTitle(it) }
        description?.let { builder.setDescription(it) }
        threshold?.let { builder.setThresholdPassage(it) }
        startText?.let { builder.setButtonStart(it) { presenter.onTestStartClick(id, materialName) } }
        detailsText?.let { builder.setButtonDetails(it) { presenter.onTestDetailsClick(id, materialName) } }
        if (showHint) builder.setHint(showHintNotHide())
        if (showSync) builder.showNecessaritySyncStatistic()
        attempts?.let { builder.showAttempts(it) }
        val alertDialog = builder.create()
        // create() may return null, in which case no dialog is shown.
        alertDialog?.show()
    }

    fun showNoInternetMaterialsNotDownloadDialog() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_no_internet_error_title_text)
                .setMessage(R.string.common_no_internet_connect_to_download_error_hint_text)
                .setPositiveButton(
                    context.string(R.string.common_tip_its_clear_button),
                    noInternetDialogPositiveListener
                )
                .show()
    }

    fun showMaterialUnavailableDialog() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.lj_this_material_is_not_available_yet_alert_title_text)
                .setMessage(R.string.lj_this_material_is_not_available_yet_alert_hint_text)
                .setNegativeButton(
                        context.string(R.string.common_close_button),
                        materialUnavailableDialogListener
                )
                .show()
    }

    fun showTestOnChecking() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_test_results_under_check_text)
                .setMessage(R.string.common_test_results_under_check_hint_text)
                .setNegativeButton(
                        context.string(R.string.common_close_button),
                        testOnCheckingDialogListener
                )
                .show()
    }

    abstract fun showOffline()
    abstract fun hideOffline()
    abstract fun disableReviewsField()
    abstract fun enableReviewsField()

    /**
     * The positive label joins the download text and the readable size with ", ", and tapping it
     * reruns the same onDownloadClick path as the download button.
     */
    fun showNeedDownloadMaterialsDialog(size: Long) {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.lj_download_journey_to_access_scorm_alert_text)
                .setPositiveButton(
                        context.string(R.string.common_download_button_text) + ", " + FileSizeUtils.readableFileSize(size)

                ) { di, _ ->
                    di.dismiss()
                    presenter.onDownloadClick()
                }
                .setNegativeButton(
                        context.string(R.string.common_close_button),
                        needDownloadDialogNegativeListener
                )
                .show()
    }

    fun showWaitDownloadingDialog() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_wait_till_downloaded_title_text)
                .setMessage(R.string.common_wait_till_downloaded_hint_text)
                .setNegativeButton(
                        context.string(R.string.common_close_button),
                        waitDownloadingDialogListener
                )
                .show()
    }

    /**
     * Delegates to the shared provider; function receives the chosen video quality and a size
     * string for it.
     */
    fun showQualityDialog(downloadable: QualityDownloadable,
                          function: (
                                  videoQuality: Int,
                                  nSize: String
                          ) -> Unit) {
        qualityDialogProvider.showQualityDialog(context, downloadable, function)
    }

    /**
     * Uses a custom layout with an HTML-formatted message and cannot be cancelled, so only OK
     * closes it.
     */
    fun showHasContentDialog() {
        val dialogView = View.inflate(context, R.layout.dialog_has_content, null)
        val tvMessage = dialogView.findViewById<TextView>(R.id.message)
        tvMessage.text = context.getString(R.string.common_test_images_alert_text).toHtml()
        val tvTitle = dialogView.findViewById<TextView>(R.id.title)
        tvTitle.text = context.getString(R.string.tests_test_imgs_in_test_alert_text)

        val builder = MaterialAlertDialogBuilder(context)
        builder.setView(dialogView)
        builder.setPositiveButton(android.R.string.ok, hasContentDialogListener)
        builder.setCancelable(false)

        builder.show()
    }

    /**
     * Replaces the list, then scrolls only when the target lies below the visible window.
     * lastVisiblePosition is the last fully visible index minus one. Example: first fully visible
     * 2, last 8, so lastVisiblePosition is 7; position 12 > 7, so the app bar collapses and the
     * list scrolls to 12 + (7 - 2) / 2 = 14. When nothing is fully visible the finder returns -1,
     * giving -2, and the check skips scrolling.
     */
    fun setData(list: List<ComponentData>, position: Int) {
        adapter.setItems(list)
        val firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstCompletelyVisibleItemPosition()
        val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager)
                .findLastCompletelyVisibleItemPosition() - 1

        if (lastVisiblePosition > 0 && lastVisiblePosition < position) {
            root.findViewById<AppBarLayout>(R.id.appBar)?.setExpanded(false, true)
            recyclerView.smoothScrollToPosition(position + (lastVisiblePosition - firstVisiblePosition) / 2)
        }
    }

    abstract fun setChangeMark()
    abstract fun showContent()
    abstract fun hideContent()
    abstract fun showMoreAbout()
    abstract fun hideMoreAbout()

    fun showNoFreeSpaceToast() {
        Notifier.notify(root, R.string.common_no_free_space, Notifier.Length.LONG)
    }

    /**
     * currentPercent is applied as the bar's progress value, measured against the ProgressBar's
     * max.
     */
    fun showProgress(currentPercent: Int) {
        programProgressBar.visibility = View.VISIBLE
        programProgressBar.progress = currentPercent
    }

    fun hideProgress() {
        programProgressBar.visibility = View.GONE
    }

    fun showPointsText(text: String) {
        pointsLabel.visibility = View.VISIBLE
        pointsLabel.text = text
    }

    fun hidePointsText() {
        pointsLabel.visibility = View.GONE
    }

    fun showPercent(text: String) {
        percentLabel.visibility = View.VISIBLE
        percentLabel.text = text
    }

    fun hidePercent() {
        percentLabel.visibility = View.GONE
    }

    /**
     * Same NEED_DOWNLOAD state as showNeedDownload, but without a size.
     */
    fun setState() {
        downloadProgressView.setState(
                DownloadProgressView.State.NEED_DOWNLOAD
        )
    }

    fun showNeedDownload(size: String) {
        downloadProgressView.setState(
                DownloadProgressView.State.NEED_DOWNLOAD,
                size = size
        )
    }

    fun showInQueue() {
        downloadProgressView.setState(
                DownloadProgressView.State.IN_QUEUE
        )
    }

    /**
     * Percent and size are passed positionally here, percent first.
     */
    fun showDownloading(size: String, currentPercent: Int) {
        downloadProgressView.setState(
                DownloadProgressView.State.DOWNLOADING,
                currentPercent, size
        )
    }

    fun showPausedDownloading(size: String, actualProgres: Int) {
        downloadProgressView.setState(
                DownloadProgressView.State.PAUSED,
                actualProgres,
                size
        )
    }

    fun showDownloaded(size: String) {
        downloadProgressView.setState(
                DownloadProgressView.State.DOWNLOADED,
                size = size
        )
    }

    fun showSuccessIndicator() {
        successBadge.visibility = View.VISIBLE
        successBadge.setSuccess()
    }

    fun showFailureIndicator() {
        successBadge.visibility = View.VISIBLE
        successBadge.setFailure()
    }

    fun hideIndicator() {
        successBadge.visibility = View.GONE
    }

    fun showDescriptionPercent(description: String) {
        descriptionPercentLabel.visibility = View.VISIBLE
        descriptionPercentLabel.text = description
    }

    fun hideDescriptionPercent() {
        descriptionPercentLabel.visibility = View.GONE
    }

    fun showDownloadButton() {
        downloadContainer.visibility = View.VISIBLE
    }

    fun hideDownloadButton() {
        downloadContainer.visibility = View.GONE
    }

    /**
     * Shows the action bar titled with the "nothing here" text; onDataNotLoaded uses it.
     */
    fun enableActionbar() {
        actionBar?.show()
        actionBar?.setTitle(
                context.string(R.string.common_nothing_here_error_text)
        )
    }

    /**
     * Runs the base data-loaded handling, then hides the action bar that enableActionbar may have
     * shown.
     */
    fun disAbleActionBar() {
        super.onDataLoaded()
        actionBar?.hide()
    }

    override fun onDataNotLoaded() {
        super.onDataNotLoaded()
        enableActionbar()
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_detalization
    }

    abstract fun requestTextFit()

    /**
     * function runs whenever the wrapper invokes the listener it is given.
     */
    fun showNetworkDialog(function: () -> Unit) {
        networkDialogWrapper.showNetworkDialog(
                context,
                R.string.profile_dialog_network_limited_message,
                DialogInterface.OnClickListener { _, _ -> function() }
        )
    }

    /**
     * Resets the bar to 0 stars first; the change listener ignores that zero. Tablets show the
     * container at once. Phones cancel any pending expansion and expand the sheet 300 ms later.
     */
    fun showRatingBar() {
        ratingBar.rating = 0f
        if (isTablet) {
            ratingBarContainer.visibility = View.VISIBLE
        } else {
            ratingBarContainer.run {
                removeCallbacks(showRatingBarRunnable)
                postDelayed(showRatingBarRunnable, 300)
            }
        }
    }

    /**
     * Cancelling the pending runnable before hiding keeps a show followed quickly by a hide from
     * expanding the sheet after it was hidden.
     */
    fun hideRatingBar() {
        if (isTablet) {
            ratingBarContainer.visibility = View.GONE
        } else {
            ratingBarContainer.run {
                removeCallbacks(showRatingBarRunnable)
                ratingSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    fun showNoInternetWarning() {
        Notifier.notify(
            root,
            R.string.common_review_connect_to_internet_see_reviews_error,
            Notifier.Length.LONG
        )
    }

    fun showVieoConferenceRunningWarning() {
        Notifier.notify(
                root,
                R.string.common_unable_to_open_zoom_meeting_in_progress_toast,
                Notifier.Length.LONG
        )
    }

    /**
     * Negative retries the download through onDownloadClick; positive runs the caller's function.
     */
    fun showNetworkStabilityWarning(function: () -> Unit) {
        ConnectionStabilityWarningDialog(context) {
            when (it) {
                AlertDialog.BUTTON_NEGATIVE -> presenter.onDownloadClick()
                AlertDialog.BUTTON_POSITIVE -> function()
            }
        }
    }

    /**
     * Same as the overload above, but the size is passed to the dialog.
     */
    fun showNetworkStabilityWarning(size: Long, function: () -> Unit) {
        ConnectionStabilityWarningDialog(context, size) {
            when (it) {
                AlertDialog.BUTTON_NEGATIVE -> presenter.onDownloadClick()
                AlertDialog.BUTTON_POSITIVE -> function()
            }
        }
    }

    /**
     * Sets a tinted active icon; unlike setIsFavoriteInactive it does not invalidate the options
     * menu.
     */
    open fun setIsFavoriteActive() {
        menuFavoriteItem.icon = tint(this, R.drawable.ic_bookmark_active, R.color.favoriteActive)
    }

    open fun setIsFavoriteInactive() {
        menuFavoriteItem.setIcon(R.drawable.ic_bookmark)
        invalidateOptionsMenu()
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * The adapter refresh is posted to root so it runs after the configuration change has been
     * handled, letting rows rebind under the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        root.post {
            adapter.notifyDataSetChanged()
        }
    }
}
