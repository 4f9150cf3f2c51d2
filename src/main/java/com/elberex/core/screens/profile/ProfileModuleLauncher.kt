package com.elberex.core.screens.profile

/**
 * Здесь можно запустить модуль Профиль.
 */
interface ProfileModuleLauncher {
    fun startFavoriteScreen()
    fun startProfile()
}
