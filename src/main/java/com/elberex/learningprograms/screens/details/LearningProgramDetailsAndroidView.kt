/*
 * Binds the program details header views and shows or hides each one as the presenter calls its
 * show and hide methods. Each text-setting show helper makes its view visible before setting the
 * text. Hiding uses GONE, so hidden rows take no space. The description starts collapsed to three
 * lines, and tapping it toggles between collapsed and unlimited lines.
 */
package com.elberex.learningprograms.screens.details

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.view.image.ElberexImageView
import com.elberex.learning_programs.R
import javax.inject.Inject

class LearningProgramDetailsAndroidView @Inject constructor(@IsTablet isTablet: Boolean) :
    LearningProgramDetailsView(isTablet) {
    private val titleText by bind<TextView>(R.id.title)
    private val descriptionText by bind<TextView>(R.id.description)
    private val image by bind<ElberexImageView>(R.id.image)
    private val mayEarnText by bind<TextView>(R.id.lp_may_earn)
    private val takeToText by bind<TextView>(R.id.lp_take_to)
    private val tags by bind<LinearLayout>(R.id.lp_tags)
    private val flags by bind<View>(R.id.lp_flags)
    private val necessityText by bind<View>(R.id.lp_necessity)
    private val changedText by bind<View>(R.id.lp_changed)
    private val reviewsText by bind<TextView>(R.id.lp_reviews)
    private val averageText by bind<TextView>(R.id.lp_average_score)
    private val offlineText by bind<View>(R.id.lp_offline)
    private val content by bind<View>(R.id.details_content)

    override fun prepareHeader(header: View) {
        descriptionText.setOnClickListener {
            // The tap decides by reading maxLines itself, so no separate expanded flag is kept.
            if (descriptionText.maxLines == COLLAPSED_LINES) showMoreAbout() else hideMoreAbout()
        }
    }

    override fun onDataLoaded() = disAbleActionBar()

    override fun setTitleHeader(title: String) {
        titleText.text = title
    }

    override fun showDescription(description: String) {
        show(descriptionText, description)
        // Each new description starts collapsed, even if the previous one was expanded.
        hideMoreAbout()
    }

    override fun hideDescription() = descriptionText.shown(false)

    override fun showMayEarnPoints(text: String) = show(mayEarnText, text)

    override fun hideMayEarnPoints() = mayEarnText.shown(false)

    /**
     * The count both picks the plural form and fills its placeholder, so 1 and 5 can use different
     * wording.
     */
    override fun showReviewsCount(reviewsCount: Int) =
        show(reviewsText, context.resources.getQuantityString(R.plurals.lp_reviews_count, reviewsCount, reviewsCount))

    override fun hideReviewsCount() {
        reviewsText.shown(false)
        // The average score is hidden along with the count; the presenter only shows it when there
        // are reviews.
        averageText.shown(false)
    }

    override fun showTakeTo(text: String) = show(takeToText, text)

    override fun hideTakeTo() = takeToText.shown(false)

    override fun showTags(tags: List<ComponentData>) {
        this.tags.shown(true)
        // Old tag views are removed first, so repeated calls don't pile up tags.
        this.tags.removeAllViews()
        tags.forEach { tag ->
            this.tags.addView(TextView(context).apply {
                // A tag without a TitleComponent ends up with null text.
                text = (tag.data[TitleComponent::class.java] as? TitleComponent)?.title
                // A right padding of 24 pixels separates neighbouring tags in the row.
                setPadding(0, 0, 24, 0)
            })
        }
    }

    override fun hideTags() = tags.shown(false)

    override fun setImage(imageData: Image, error: Int) = image.setImage(imageData, error)

    override fun hideFlags() = flags.shown(false)

    override fun showFlags() = flags.shown(true)

    override fun showNecessarity() = necessityText.shown(true)

    override fun hideNecessarity() = necessityText.shown(false)

    /**
     * There is no matching hide; the presenter calls this only for a changed program.
     */
    override fun setChangeMark() = changedText.shown(true)

    override fun setUserHasReview() {
        // Puts the reviewed icon at the end of the reviews text to mark that the user has rated.
        reviewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lp_reviewed, 0)
    }

    override fun showAwerageScore(average: String) = show(averageText, context.getString(R.string.lp_average_score, average))

    override fun showOffline() = offlineText.shown(true)

    override fun hideOffline() = offlineText.shown(false)

    override fun disableReviewsField() {
        // The presenter calls this while offline, since rating needs the server.
        reviewsText.isEnabled = false
    }

    override fun enableReviewsField() {
        reviewsText.isEnabled = true
    }

    override fun showContent() = content.shown(true)

    override fun hideContent() = content.shown(false)

    override fun showMoreAbout() {
        // Int.MAX_VALUE lifts the line limit so the whole description shows.
        descriptionText.maxLines = Int.MAX_VALUE
    }

    override fun hideMoreAbout() {
        descriptionText.maxLines = COLLAPSED_LINES
    }

    override fun requestTextFit() {
        titleText.requestLayout()
    }

    private fun show(view: TextView, text: String) {
        view.shown(true)
        view.text = text
    }

    private fun View.shown(shown: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view frees its space in the layout.
        visibility = if (shown) View.VISIBLE else View.GONE
    }

    private companion object {
        const val COLLAPSED_LINES = 3
    }
}
