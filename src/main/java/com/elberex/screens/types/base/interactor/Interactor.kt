package com.elberex.screens.types.base.interactor

/** A screen's access to data and services. */
open class Interactor
