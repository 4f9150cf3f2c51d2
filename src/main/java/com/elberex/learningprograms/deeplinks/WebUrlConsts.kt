/*
 * Path segment names used by the formatter and converter to build program and category paths.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * Хардкод для роутера.
 */
internal object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_PROGRAM = "program"
    const val SEGMENT_CATEGORY = "category"
}
