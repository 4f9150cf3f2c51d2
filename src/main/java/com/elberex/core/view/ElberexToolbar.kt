package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** The app's toolbar. */
class ElberexToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs)
