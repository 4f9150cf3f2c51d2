/*
 * Opens the learning programs database at version 1, with LearningProgram as its only table; the
 * providers read and write through it.
 */
package com.elberex.learningprograms.data.db

import android.content.Context
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.objectstore.AndroidDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

class LearningProgramsDaoProvider @Inject constructor(@AppContext context: Context) :
    AndroidDaoProvider(context, "learning_programs", null, 1) {
    override fun getTables(): Array<Class<*>> = arrayOf(LearningProgram::class.java)
}
