package com.elberex.core.services.haptics

import android.view.HapticFeedbackConstants
import android.view.View

/** A short vibration as a control is used. */
class HapticsService {
    fun trigger(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
