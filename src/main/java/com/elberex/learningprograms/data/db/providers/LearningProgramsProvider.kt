/*
 * Reads stored programs through the DAO and attaches to each a freshly built downloadable, which
 * is not itself a stored field.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.data.db.LearningProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject

class LearningProgramsProvider @Inject constructor(daoProvider: LearningProgramsDaoProvider) :
    DaoExtender<Int, LearningProgram>(daoProvider, LearningProgram::class.java) {

    /** The programs kept on the device, with their downloadables. */
    val downloadList: MutableList<LearningProgram>
        get() = dao.queryForAll().onEach { it.recalculateDownloadable() }

    /**
     * Returns null when no program with that id is stored.
     */
    fun getProgram(id: Int): LearningProgram? = dao.queryForId(id)?.apply { recalculateDownloadable() }
}
