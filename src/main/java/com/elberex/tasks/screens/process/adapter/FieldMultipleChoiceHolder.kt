/*
 * Binds one multiple-choice question row: a title, a list of options drawn by ChooserAdapter and
 * an optional comment box. refreshState shows the comment frame only when an
 * IsAllowCommentingComponent is present, rebuilds the option adapter on every bind and opens the
 * comment only while some option carries IsCheckedComponent. Typed comments are written straight
 * into the current actualData as a CommentComponent. Option changes and taps on the disabled
 * comment are reported to the shared OnComponentClickListener with an action string.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.haptics.HapticsService
import com.elberex.tasks.R
import com.elberex.tasks.screens.common.ChooserAdapter
import com.elberex.viewdsl.DslR
import com.elberex.viewdsl.frame

class FieldMultipleChoiceHolder(
    parent: ViewGroup,
    private val componentClickListener: OnComponentClickListener,
    isTablet: Boolean
) : CommonFieldHolder(parent.frame(FieldMultipleChoiceFrame(isTablet, parent))) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val comment: ElberexEditText = itemView.findViewById(R.id.edit)
    private val list: RecyclerView = itemView.findViewById(R.id.list)
    /**
     * Overlay over the comment input. It is visible only while no option is checked, so it
     * receives the taps the disabled input would ignore.
     */
    private val frame: FrameLayout = itemView.findViewById(DslR.idLayout.clickableFrame)
    private val commentFrame: FrameLayout = itemView.findViewById(DslR.idLayout.commentFrame)
    private val hapticsService = BaseApp.getApplication()
        .assembly.getInstance(HapticsService::class.java)

    init {
        comment.hint = string(R.string.common_comment_placeholder)
        // The comment box starts disabled and dimmed. refreshState and its chooser callback
        // enable it.
        comment.setVisibleEnabled(false)
        comment.setAlphaInputLayout(0.5f)
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            // Caps the comment at 1000 characters. Pasting 1005 characters makes setText keep the
            // first 1000, which fires this method again with length 1000, and that second pass
            // saves the CommentComponent; longer text is never saved.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length > 1000) {
                        val trimmed = s.take(1000).toString()
                        comment.setText(trimmed)
                        comment.setSelection(trimmed.length)
                    } else {
                        // When actualData is null the typed text is not stored anywhere.
                        actualData?.apply { +CommentComponent(s.toString()) }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

        })

        frame.setOnClickListener {
            if (!comment.isEnabled) {
                componentClickListener.onComponentClick(actualData, "action_click_on_disabled_comment")
            }
        }

        list.layoutManager = LinearLayoutManager(itemView.context)
    }

    override fun refreshState(actualData: ComponentData) {
        // The test is on type, so a missing entry hides the frame and leaves the comment text as
        // it was.
        if (actualData.data[IsAllowCommentingComponent::class.java] !is IsAllowCommentingComponent) {
            commentFrame.gone()
        } else {
            commentFrame.visible()
            // The row's own comment, or none; written back through the comment watcher.
            comment.setText((actualData.data[CommentComponent::class.java] as? CommentComponent)?.comment ?: "")
        }
        val items = (actualData.data[ListComponent::class.java] as? ListComponent)?.items
        // The comment opens only while an option of this row is checked.
        val isChecked = items?.any { it.contains(IsCheckedComponent) } == true
        // Example: if no item is checked, the overlay is visible and the comment disabled; if one
        // item is checked, the overlay is gone and the comment enabled.
        if (isChecked) frame.gone() else frame.visible()
        comment.setVisibleEnabled(isChecked)
        if (items != null) {
            val multipleChoice = actualData.data[IsMultipleChoiceComponent::class.java] is IsMultipleChoiceComponent
            // A new adapter is made on each bind. Its callback reads the ListComponent from
            // actualData again instead of using the items captured above. It then repeats the
            // overlay and comment toggling, plays haptic feedback and reports the change.
            val adapter = ChooserAdapter(multipleChoice) {
                val isHaveActiveItems = (
                        actualData.data[ListComponent::class.java] as? ListComponent
                    )?.items?.any {
                        it.contains(IsCheckedComponent)
                    } == true
                if (isHaveActiveItems) {
                    frame.gone()
                } else {
                    frame.visible()
                }
                comment.setVisibleEnabled(isHaveActiveItems)
                hapticsService.trigger(itemView)
                componentClickListener.onComponentClick(actualData, "action_chooser_change")
            }
            list.adapter = adapter
            adapter.setItems(items)
        }
        title.text = getTitle()
    }
}
