package com.elberex.core

/** The server's 0/1 flags: true only for 1. */
fun Int?.toBoolean(): Boolean = this == 1

fun Boolean.toInt(): Int = if (this) 1 else 0
