package com.elberex.learningprograms.screens.details

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.di.annotations.IsTablet
import com.elberex.learning_programs.R
import javax.inject.Inject

class LearningProgramDetailsAndroidView @Inject constructor(@IsTablet isTablet: Boolean) :
    LearningProgramDetailsView(isTablet) {
    private val titleText by bind<TextView>(R.id.title)
    private val descriptionText by bind<TextView>(R.id.description)
    private val image by bind<ImageView>(R.id.image)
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
            if (descriptionText.maxLines == COLLAPSED_LINES) showMoreAbout() else hideMoreAbout()
        }
    }

    override fun onDataLoaded() = disAbleActionBar()

    override fun setTitleHeader(title: String) {
        titleText.text = title
    }

    override fun showDescription(description: String) {
        descriptionText.visibility = View.VISIBLE
        descriptionText.text = description
        hideMoreAbout()
    }

    override fun hideDescription() {
        descriptionText.visibility = View.GONE
    }

    override fun showMayEarnPoints(text: String) = show(mayEarnText, text)

    override fun hideMayEarnPoints() {
        mayEarnText.visibility = View.GONE
    }

    override fun showReviewsCount(reviewsCount: Int) =
        show(reviewsText, context.resources.getQuantityString(R.plurals.lp_reviews_count, reviewsCount, reviewsCount))

    override fun hideReviewsCount() {
        reviewsText.visibility = View.GONE
        averageText.visibility = View.GONE
    }

    override fun showTakeTo(text: String) = show(takeToText, text)

    override fun hideTakeTo() {
        takeToText.visibility = View.GONE
    }

    override fun showTags(tags: List<ComponentData>) {
        this.tags.visibility = View.VISIBLE
        this.tags.removeAllViews()
        tags.forEach { tag ->
            this.tags.addView(TextView(context).apply {
                text = (tag.data[TitleComponent::class.java] as? TitleComponent)?.title
                setPadding(0, 0, 24, 0)
            })
        }
    }

    override fun hideTags() {
        tags.visibility = View.GONE
    }

    /** No image loader is bound: the placeholder of error stands in for the image. */
    override fun setImage(imageData: Image, error: Int) {
        image.setImageResource(error)
    }

    override fun hideFlags() {
        flags.visibility = View.GONE
    }

    override fun showFlags() {
        flags.visibility = View.VISIBLE
    }

    override fun showNecessarity() {
        necessityText.visibility = View.VISIBLE
    }

    override fun hideNecessarity() {
        necessityText.visibility = View.GONE
    }

    override fun setChangeMark() {
        changedText.visibility = View.VISIBLE
    }

    override fun setUserHasReview() {
        reviewsText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lp_reviewed, 0)
    }

    override fun showAwerageScore(average: String) = show(averageText, context.getString(R.string.lp_average_score, average))

    override fun showOffline() {
        offlineText.visibility = View.VISIBLE
    }

    override fun hideOffline() {
        offlineText.visibility = View.GONE
    }

    override fun disableReviewsField() {
        reviewsText.isEnabled = false
    }

    override fun enableReviewsField() {
        reviewsText.isEnabled = true
    }

    override fun showContent() {
        content.visibility = View.VISIBLE
    }

    override fun hideContent() {
        content.visibility = View.GONE
    }

    override fun showMoreAbout() {
        descriptionText.maxLines = Int.MAX_VALUE
    }

    override fun hideMoreAbout() {
        descriptionText.maxLines = COLLAPSED_LINES
    }

    override fun requestTextFit() {
        titleText.requestLayout()
    }

    private fun show(view: TextView, text: String) {
        view.visibility = View.VISIBLE
        view.text = text
    }

    private companion object {
        const val COLLAPSED_LINES = 3
    }
}
