/*
 * Builds the table-of-contents data for a longread. getSections runs the build in a coroutine and
 * emits one ComponentData with one child per page of the material. A single BooleanRef is passed
 * to every page builder in page order, so each page's lock state depends only on the pages before
 * it. When the material is not found, the emitted data has no children.
 */
package com.elberex.learningprograms.screens.longread_contents

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.screens.types.base.interactor.Interactor
import kotlin.jvm.internal.Ref

class LongreadContentsInteractor : Interactor() {
    /**
     * Resolved from the application assembly when the interactor is created.
     */
    val compoundProvider: LearningProgramsCompoundProvider = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    fun getSections(id: Int, uuid: String, emitter: EmitListener<ComponentData>) {
        runCoroutineWithEmitter(emitter) {
            ComponentData(buildSections(id, uuid))
        }
    }

    // Each page is locked once a previous page is unread and skipping pages is not allowed
    private fun buildSections(id: Int, uuid: String): ComponentData.() -> Unit = {
        compoundProvider.getMaterial(id)?.let { material ->
            val pageAvailable = Ref.BooleanRef().apply { element = true }
            // Page order matters because each builder reads and then may overwrite the shared
            // availability flag.
            material.longreadPages.forEach { page ->
                +ComponentData(SectionPageComponents(page, pageAvailable, material, uuid))
            }
        }
    }
}
