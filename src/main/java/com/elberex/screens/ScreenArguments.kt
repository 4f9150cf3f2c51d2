package com.elberex.screens

import java.io.Serializable

/** What a screen is opened with; it travels in the Intent that opens the screen. */
open class ScreenArguments : Serializable
