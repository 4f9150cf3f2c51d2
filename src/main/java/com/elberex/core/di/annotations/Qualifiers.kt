package com.elberex.core.di.annotations

import javax.inject.Qualifier

/** True on a device with a smallest width of 600 dp or more. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsTablet

/** True when a test opens through its alert screen first (the setting test_strict_mode). */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class TestStrictMode

/** True when the app was installed from the market, which then updates it. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsAppFromMarket

/** The server's base URL (the setting base_url). */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrl
