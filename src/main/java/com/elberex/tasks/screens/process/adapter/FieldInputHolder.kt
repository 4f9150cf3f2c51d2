/*
 * Binds one ComponentData to the field row built by fieldFrameBuilder: a title, the main input and
 * an optional comment. Edits flow back into actualData through text watchers as UserInputComponent
 * and CommentComponent values, each capped at 1000 characters. Taps, focus changes and scans are
 * reported to OnComponentClickListener as action strings, together with the current actualData.
 * refreshState reads components from the data map to set the title, hint, error, input type and
 * dropdown summary. It also chooses between clickable and editable mode and sets the right-side
 * action.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.commonresources.dropDown
import com.elberex.core.dp
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.IsScanEnabledComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.utils.TintUtils
import com.elberex.tasks.R
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.DslR

class FieldInputHolder(
    parent: ViewGroup,
    private val componentClickListener: OnComponentClickListener,
    isTablet: Boolean
) : CommonFieldHolder(
    parent.frame(
        fieldFrameBuilder(isTablet, parent)
    )
) {

    /**
     * Views are looked up by id inside the built frame. Input, title and comment are resolved on
     * first use; the two frames are resolved at construction.
     */
    private val input by lazy { itemView.findViewById<ElberexEditText>(R.id.edit) }
    private val titleView by lazy { itemView.findViewById<TextView>(R.id.title) }
    private val comment by lazy { itemView.findViewById<ElberexEditText>(DslR.id.comment) }
    private val clickableFrame = itemView.findViewById<FrameLayout>(DslR.idLayout.clickableFrame)

    private val commentFrame = itemView.findViewById<FrameLayout>(DslR.idLayout.commentFrame)

    /**
     * Tinted once per holder and reused by showBarcodeAction on every bind.
     */
    private val barcodeDrawable =
        TintUtils.setDrawableTint(itemView.context, R.drawable.ic_barcode, R.color.secondary)
    /**
     * The listeners below are created once and read actualData only when invoked. They therefore
     * report whatever data is bound at the moment of the click, not at creation.
     */
    private val barcodeClickAction = View.OnClickListener {
        componentClickListener.onComponentClick(
            actualData,
            "action_scan"
        )
    }
    private val clickListener = View.OnClickListener {
        componentClickListener.onComponentClick(
            actualData,
            "action_click"
        )
    }
    private val dropDownClickListener = View.OnClickListener {
        componentClickListener.onComponentClick(
            actualData,
            "action_dropdown_click"
        )
    }

    /**
     * Losing focus while the data has no IsSelectedComponent sends action_done. Any other change,
     * whether gaining focus or losing it while selected, sends action_enter.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus && actualData.contains(IsSelectedComponent).not()) {
            componentClickListener.onComponentClick(
                actualData,
                "action_done"
            )
        } else {
            componentClickListener.onComponentClick(
                actualData,
                "action_enter"
            )
        }
    }

    init {
        input.setOnFocusChangeListener(onFocusChangeListener)
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s == null) return
                // Longer text is cut to 1000 characters; the cut text comes back through this watcher
                if (s.length > 1000) {
                    // For a 1200-character paste, take keeps the first 1000 characters and the
                    // cursor moves to index 1000, the end of the kept text.
                    val trimmed = s.take(1000).toString()
                    input.setText(trimmed)
                    input.setSelection(trimmed.length)
                } else {
                    // Text within the limit is applied to actualData as a UserInputComponent
                    // through its unary plus. Nothing is applied while actualData is null.
                    actualData?.run { +UserInputComponent(input = s.toString()) }
                }
            }
        })
        comment.setHint(string(R.string.common_comment_placeholder))
        // The comment starts disabled; refreshState enables it only once a list item is selected.
        comment.setVisibleEnabled(false)
        comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s == null) return
                // Same 1000-character cap as the main input, but the result goes into a
                // CommentComponent.
                if (s.length > 1000) {
                    val trimmed = s.take(1000).toString()
                    comment.setText(trimmed)
                    comment.setSelection(trimmed.length)
                } else {
                    actualData?.run { +CommentComponent(comment = s.toString()) }
                }
            }
        })
        // Reports the tap only while the main input is disabled; otherwise the click does nothing
        // here.
        comment.setOnClickListener {
            if (input.isEnabled.not()) componentClickListener.onComponentClick(
                actualData,
                "action_click_on_disabled_comment"
            )
        }
        // The overlay frame covers the comment while nothing is selected, so it catches taps on
        // the disabled comment and reports them.
        clickableFrame.setOnClickListener {
            if (comment.isEnabled.not()) componentClickListener.onComponentClick(
                actualData,
                "action_click_on_disabled_comment"
            )
        }
    }

    /**
     * Reads each component by its class key from actualData.data with safe casts, so a missing or
     * mistyped entry counts as absent. Order matters: the title hint set first is replaced by the
     * type-specific hint below. Likewise, the dropdown text built from chosen items replaces the
     * stored user input.
     */
    override fun refreshState(actualData: ComponentData) {
        titleView.text = getTitle()
        input.hint = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // Non-dropdown fields show the DescriptionComponent text as an error, hidden when it is
        // null or empty, with 16dp bottom padding. Dropdowns hide the error and use 8dp.
        if ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type != "dropdown_multiple_choice") {
            input.setError((actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description)
            if ((actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description.isNullOrEmpty()) {
                input.hideError()
            } else {
                input.showError()
            }
            input.setPadding(
                itemView.dp(16f),
                itemView.dp(0f),
                itemView.dp(16f),
                itemView.dp(16f)
            )
        } else {
            input.hideError()
            input.setPadding(
                itemView.dp(16f),
                itemView.dp(0f),
                itemView.dp(16f),
                itemView.dp(8f)
            )
        }
        input.setText((actualData.data[UserInputComponent::class.java] as? UserInputComponent)?.input)
        // The presence of IsErrorComponent drives the activated state of the input.
        input.isActivated = actualData.contains(IsErrorComponent)
        val isAllowComment = actualData.data[IsAllowCommentingComponent::class.java] as? IsAllowCommentingComponent
        // The comment area exists only when IsAllowCommentingComponent is present; a missing
        // comment is shown as an empty string.
        if (isAllowComment == null) {
            commentFrame.gone()
        } else {
            commentFrame.visible()
            comment.setText((actualData.data[CommentComponent::class.java] as? CommentComponent)?.comment ?: "")
        }
        // True when any list item carries IsSelectedComponent, false with no ListComponent or no
        // items. Example: three items with one selected gives true, so the overlay is hidden and
        // the comment becomes enabled.
        val isSelected = (actualData.data[ListComponent::class.java] as? ListComponent)?.items
            ?.any { it.contains(IsSelectedComponent) } ?: false
        if (isSelected) {
            clickableFrame.gone()
        } else {
            clickableFrame.visible()
        }
        comment.setVisibleEnabled(isSelected)
        // Each known type sets its own hint and keyboard input type; unknown or missing types fall
        // to the multi-line text branch.
        when ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type) {
            "number" -> {
                input.hint = string(R.string.common_answer_placeholder)
                input.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
            "phone" -> {
                input.hint = string(R.string.common_phone_placeholder)
                input.setInputType(InputType.TYPE_CLASS_PHONE)
            }
            "email" -> {
                input.hint = string(R.string.common_email_placeholder)
                input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }
            "datetime" -> {
                input.hint = string(R.string.common_ddmmyy_placeholder)
                input.setInputType(InputType.TYPE_CLASS_DATETIME)
            }
            "dropdown_multiple_choice" -> {
                input.hint = string(R.string.common_choose_placeholder)
                // Titles of the selected items, in list order; selected items without a title are
                // skipped.
                val chosen = mutableListOf<String>()
                (actualData.data[ListComponent::class.java] as? ListComponent)?.items?.forEach { item ->
                    if (item.contains(IsSelectedComponent))
                        (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.let { chosen += it }
                }
                when {
                    // One choice shows its title cut to 1000 characters; several show a plural
                    // count, so 3 chosen gives the plural string for 3. Both cases notify
                    // action_chooser_change. With none chosen, the text set from
                    // UserInputComponent stays.
                    chosen.size == 1 -> {
                        input.setText(chosen.first().take(1000))
                        componentClickListener.onComponentClick(
                            actualData,
                            "action_chooser_change"
                        )
                    }
                    chosen.size > 1 -> {
                        input.setText(
                            quantityString(
                                R.plurals.common_d_answers_chosen_placeholder,
                                chosen.size,
                                chosen.size
                            )
                        )
                        componentClickListener.onComponentClick(
                            actualData,
                            "action_chooser_change"
                        )
                    }
                }
                input.dropDown()
            }
            else -> {
                input.hint = string(R.string.common_answer_placeholder)
                input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            }
        }
        // ClickableComponent makes the input read-only and routes taps to the listener that
        // matches the type. Without it, the input is editable and has no click listener.
        if (actualData.data[ClickableComponent::class.java] is ClickableComponent) {
            if ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "dropdown_multiple_choice") {
                setClickable("action_dropdown_click")
            } else {
                setClickable("action_click")
            }
        } else {
            setInputable()
        }
        // Dropdown fields skip this step. Other fields show the tinted barcode with the scan
        // action when IsScanEnabledComponent is present, and otherwise the right action with no
        // drawable and no listener.
        if ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type != "dropdown_multiple_choice") {
            if (actualData.data[IsScanEnabledComponent::class.java] is IsScanEnabledComponent) {
                showBarcodeAction()
            } else {
                showClearAction()
            }
        }
    }

    private fun showBarcodeAction() {
        input.showActionRight()
        input.setDrawableRight(barcodeDrawable)
        input.setActionRight(barcodeClickAction)
    }

    private fun showClearAction() {
        input.showActionRight()
        input.setDrawableRight(null)
        input.setActionRight(null)
    }

    private fun setClickable(action: String) {
        input.readOnly()
        // Only these two action strings attach a listener; any other value leaves the current one
        // in place.
        when (action) {
            "action_click" -> input.setOnClickListener(clickListener)
            "action_dropdown_click" -> input.setOnClickListener(dropDownClickListener)
        }
    }

    /**
     * Restores typing for non-clickable data and clears any click listener left from an earlier
     * bind of this reused holder.
     */
    private fun setInputable() {
        input.writeOnly()
        input.setOnClickListener(null)
    }
}
