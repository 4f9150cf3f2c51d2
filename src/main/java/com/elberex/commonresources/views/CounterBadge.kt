package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A small badge on a card or a screen, with a count or a word such as "New". */
class CounterBadge(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
