package com.elberex.commonresources.views.elberex_edit_text

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.elberex.viewdsl.ViewDsl
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A text field with a caption under it (setError, shown by showError) that turns red while the
 * field is activated, and an optional action at its right end.
 */
class ElberexEditText(context: Context) : TextInputLayout(context), ViewDsl {
    private val edit = TextInputEditText(context)

    init {
        addView(edit)
    }

    val text get() = edit.text

    fun setText(text: CharSequence?) = edit.setText(text)

    fun setSelection(index: Int) = edit.setSelection(index)

    fun addTextChangedListener(watcher: TextWatcher) = edit.addTextChangedListener(watcher)

    fun setInputType(type: Int) {
        edit.inputType = type
    }

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        edit.onFocusChangeListener = listener
    }

    override fun setOnClickListener(listener: OnClickListener?) = edit.setOnClickListener(listener)

    override fun setError(errorText: CharSequence?) {
        helperText = errorText
    }

    fun showError() {
        isHelperTextEnabled = true
    }

    fun hideError() {
        isHelperTextEnabled = false
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        setHelperTextColor(ContextCompat.getColorStateList(context, if (activated) R.color.wrong else R.color.mediumEmphasis))
    }

    fun setVisibleEnabled(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    fun setAlphaInputLayout(value: Float) {
        alpha = value
    }

    /** Text can be typed in. */
    fun writeOnly() {
        edit.isFocusableInTouchMode = true
        edit.isFocusable = true
    }

    /** Text comes only from the field's click (a picker); typing is off. */
    fun readOnly() {
        edit.isFocusable = false
        edit.isFocusableInTouchMode = false
    }

    fun showActionRight() {
        endIconMode = END_ICON_CUSTOM
    }

    /** Null shows no action. */
    fun setDrawableRight(drawable: Drawable?) {
        if (drawable == null) endIconMode = END_ICON_NONE else endIconDrawable = drawable
    }

    fun setActionRight(listener: OnClickListener?) {
        if (endIconMode == END_ICON_CUSTOM) setEndIconOnClickListener(listener)
    }
}
