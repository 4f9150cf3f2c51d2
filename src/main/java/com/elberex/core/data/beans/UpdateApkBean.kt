package com.elberex.core.data.beans

import java.io.Serializable

/** The APK that the update screen offers. */
class UpdateApkBean : Serializable {
    var url: String? = null
    var filesize: Long = 0
}
