package com.elberex.screens

import java.io.Serializable

/** What a screen hands back to the one it returns to. */
open class ResultScreenArguments : Serializable
