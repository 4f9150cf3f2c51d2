/*
 * Loads the longread's sections for the material id, passing the current page uuid along, and
 * shows the items of the result's ListComponent, or none when it has no such component. A tap on
 * an unlocked section closes the screen with that section's uuid and list position.
 */
package com.elberex.learningprograms.screens.longread_contents

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.android.screen.list.ListPresenter

class LongreadContentsPresenter : ListPresenter<LearningProgramsRouter, LongreadContentsView,
        LongreadContentsInteractor, LongreadContentsArguments>() {
    override fun viewCreated() {
        interactor.getSections(arguments.id, arguments.uuid, MainThreadEmitBuilder<ComponentData>()
            .onSuccess { sections -> view.setItems((sections.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()) }
            .build())
    }

    /** A locked section stays; another returns to the longread at its page. */
    fun onSectionClick(item: ComponentData, position: Int) {
        if (IsLockComponent in item) return
        router.back(LongreadContentsResultArgument((item.data[UuidComponent::class.java] as UuidComponent).uuid, position))
    }
}
