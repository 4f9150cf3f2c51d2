/*
 * Fills one contents entry for a longread page with its title and uuid, and with lock, read and
 * selected flags. An instance is invoked as a builder on a ComponentData. The shared pageAvailable
 * flag is read before it is updated, so a page's lock comes only from earlier pages. For example,
 * with allowSkipPages false and pages at 100%, 40% and 0%: the first page is open and read; the
 * second is open but clears the flag; the third is locked.
 */
package com.elberex.learningprograms.screens.longread_contents

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.data.WasReadComponent
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import kotlin.jvm.internal.Ref

@Suppress("NAME_SHADOWING")
internal class SectionPageComponents(
    private val page: ProgramMaterialLongreadPage,
    private val pageAvailable: Ref.BooleanRef,
    private val material: LearningProgramMaterial,
    private val uuid: String,
) : (ComponentData) -> Unit {
    override fun invoke(receiver: ComponentData) {
        with(receiver) {
            +(TitleComponent(page.title))

            +(UuidComponent(page.uuid))

            // The page is locked only when an earlier page has already set the flag to false.
            if (!pageAvailable.element) {
                +(IsLockComponent)
            }

            // A page with no statistic entry counts as 0 percent. A read page leaves the flag
            // unchanged.
            if ((material.statistic?.longreadPages?.find { it.uuid == page.uuid }?.percent
                    ?: 0).toInt() >= 100
            ) {
                +(WasReadComponent)
            } else {
                // Once this sets the flag to false, it stays false for the remaining pages,
                // because read pages never set it back. When allowSkipPages is true, no page is
                // locked.
                pageAvailable.element = material.allowSkipPages
            }

            // Only the page whose uuid matches the one passed by the caller is marked selected.
            if (uuid == page.uuid) {
                +(IsSelectedComponent)
            }
        }
    }
}
