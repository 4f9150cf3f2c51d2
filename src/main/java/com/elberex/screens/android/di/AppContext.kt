package com.elberex.screens.android.di

import javax.inject.Qualifier

/** The application's Context. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppContext
