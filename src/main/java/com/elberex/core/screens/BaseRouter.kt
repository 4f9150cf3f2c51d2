package com.elberex.core.screens

import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments

/** Opens screens and the system's own targets for a presenter. */
interface BaseRouter {
    /** Opens a screen of the app by its name in the Screens registry. */
    fun open(screen: String, arguments: ScreenArguments?)

    fun back()

    fun openLink(url: String?)

    /** The system setting that lets this app install packages. */
    fun showSecurityScreen()

    /** Hands the APK at this path to the package installer. */
    fun startUpdateApk(filename: String?)

    fun startRewardDetailsScreen(reward: Reward, isBoss: Boolean, details: Int?, userId: Long?, managerId: Int?)

    fun startFabsScreen(userId: Int, managerId: Int?)
}
