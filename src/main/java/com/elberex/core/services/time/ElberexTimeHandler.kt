package com.elberex.core.services.time

import java.text.DateFormat
import java.util.Date

/** Dates as the app shows them. */
class ElberexTimeHandler {
    fun convertLongToDateString(seconds: Long): String =
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(seconds * 1000))
}
