/*
 * Gives the current Unix time in whole seconds, rounded down.
 */
package com.elberex.core

object SystemExt {
    @JvmStatic
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000
}
