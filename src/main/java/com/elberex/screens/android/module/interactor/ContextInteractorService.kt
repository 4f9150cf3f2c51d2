package com.elberex.screens.android.module.interactor

import android.content.Context

/** An interactor's service that needs the app's Context. */
open class ContextInteractorService(protected val context: Context)
