package com.elberex.core.screens.update_screen

import com.elberex.core.data.beans.UpdateApkBean
import com.elberex.screens.ScreenArguments

/** The APK to offer; without one, the screen asks the server for the last build. */
class UpdateArguments(
    val updateApkBean: UpdateApkBean? = null,
    val requestLastBuild: Boolean = updateApkBean == null
) : ScreenArguments()
