package com.elberex.core.screens.presentation

import com.elberex.screens.ScreenArguments

/** A web package's screen: the URL of the package's zip and the title shown. */
open class PresentationArguments(val url: String, val title: String?) : ScreenArguments()
