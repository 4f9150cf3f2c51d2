/*
 * Carries the id of the program that the details screen opens.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.screens.ScreenArguments

class LearningProgramDetailsArguments(val id: Int) : ScreenArguments()
