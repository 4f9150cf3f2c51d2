package com.elberex.info.screens.details

import com.elberex.screens.ScreenArguments

/** The material to show, by its id. */
class InfoMaterialDetailsArguments(val id: Int) : ScreenArguments()
