/*
 * Carries the module id plus optional program and category ids and a skip-home-screen flag for the
 * formatter.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

internal class LearningProgramFormatterArguments(
    moduleId: Int,
    val learningProgramId: Int? = null,
    val categoryId: Int? = null,
    val isSkipHomeScreen: Boolean = false,
) : RouterFormatterArguments(moduleId)
