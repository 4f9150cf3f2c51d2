/*
 * Gathers a test dialog's parts. Title and buttons go straight to the Material builder, and each
 * text becomes a TextView stacked in a vertical layout in call order. create appends the proof
 * text last, if requested, and builds the dialog without showing it.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The dialog of a test in a program: its texts, start and details buttons. */
class TestDialogBuilder(private val context: Context) {
    private val builder = MaterialAlertDialogBuilder(context)
    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // 24 dp in pixels; at a density of 2.0 that gives 48 px on the sides, 24 px on top and
        // none at the bottom.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, 0)
    }
    private var dialog: AlertDialog? = null
    /**
     * proof, userId and date are read only by create; any that are unset go into the proof string
     * as null.
     */
    private var proof = false
    private var userId: String? = null
    private var date: String? = null

    /**
     * Each text call adds a TextView below the earlier ones.
     */
    private fun text(value: CharSequence) = content.addView(TextView(context).apply { text = value })

    fun setTitle(title: String) = builder.setTitle(title)

    fun setDescription(description: String) = text(description)

    fun setThresholdPassage(threshold: String) = text(threshold)

    fun setHint(hint: CharSequence) = text(hint)

    fun showAttempts(attempts: Int) = text(context.getString(R.string.common_test_attempts_text, attempts))

    fun showNecessaritySyncStatistic() = text(context.getString(R.string.common_test_sync_statistic_text))

    fun showProofInfo() {
        proof = true
    }

    fun setUserID(userId: String) {
        this.userId = userId
    }

    fun setDateEndTest(date: String) {
        this.date = date
    }

    fun setButtonStart(text: String, onClick: () -> Unit) = builder.setPositiveButton(text) { _, _ -> onClick() }

    fun setButtonDetails(text: String, onClick: () -> Unit) = builder.setNeutralButton(text) { _, _ -> onClick() }

    fun create(): AlertDialog? {
        // The proof text goes in only at create time, so it comes after all other texts.
        if (proof) text(context.getString(R.string.common_test_proof_text, userId, date))
        dialog = builder.setView(content).create()
        return dialog
    }
}
