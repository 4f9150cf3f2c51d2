/*
 * A vertical view with a status line above a horizontal progress bar, showing one download state
 * at a time. setState formats the state's string with the progress and size, keeps the state
 * readable from outside, and shows the bar only while downloading or paused.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.R

/** The download button of a program: its state as text, and a progress bar while it downloads. */
class DownloadProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class State { NEED_DOWNLOAD, IN_QUEUE, DOWNLOADING, PAUSED, DOWNLOADED }

    private val text = TextView(context)
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    var state = State.NEED_DOWNLOAD
        private set

    init {
        orientation = VERTICAL
        addView(text)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Runs once with NEED_DOWNLOAD, so the text is filled and the bar is hidden before any
        // caller sets a state.
        setState(state)
    }

    fun setState(state: State, progress: Int = 0, size: String = "") {
        this.state = state
        text.text = when (state) {
            State.NEED_DOWNLOAD -> context.getString(R.string.common_download_state_need, size)
            State.IN_QUEUE -> context.getString(R.string.common_download_status_queue)
            State.DOWNLOADING -> context.getString(R.string.common_download_state_downloading, progress, size)
            State.PAUSED -> context.getString(R.string.common_download_state_paused, progress, size)
            State.DOWNLOADED -> context.getString(R.string.common_download_state_downloaded, size)
        }.trimEnd(',', ' ')
        bar.progress = progress
        // GONE rather than INVISIBLE, so the bar takes no room in the other three states.
        bar.visibility = if (state == State.DOWNLOADING || state == State.PAUSED) VISIBLE else GONE
    }
}
