/*
 * Gives callers a material-level view over the stored programs. Materials are kept serialized
 * inside their program, so reading one scans every program and changing one rewrites the whole
 * program. updateStatistic builds on updateMaterial and creates an empty statistic when a material
 * has none.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.MaterialStatistic
import javax.inject.Inject

/** The programs and their materials' statistic, as the device keeps them. */
class LearningProgramsCompoundProvider @Inject constructor(private val programs: LearningProgramsProvider) {
    fun getProgram(id: Int): LearningProgram? = programs.getProgram(id)

    /**
     * Scans every stored program's materials; if two programs hold the same material id, the first
     * match wins.
     */
    fun getMaterial(id: Int): LearningProgramMaterial? =
        programs.getList().asSequence().flatMap { it.materials }.firstOrNull { it.id == id }

    fun addProgram(program: LearningProgram) = programs.addObject(program)

    /** Changes the material, in the program that holds it. */
    @Synchronized
    fun updateMaterial(materialId: Int, update: (LearningProgramMaterial) -> Unit) {
        // Does nothing when no stored program holds the material.
        val program = programs.getList().firstOrNull { p -> p.materials.any { it.id == materialId } } ?: return
        update(program.materials.first { it.id == materialId })
        // Saves the whole program again, since the change lives only in its serialized materials
        // list.
        programs.addObject(program)
    }

    fun updateStatistic(materialId: Int, update: (MaterialStatistic) -> Unit) = updateMaterial(materialId) { material ->
        update(material.statistic ?: MaterialStatistic(0f, 0, false, 0, null).also { material.statistic = it })
    }
}
