/*
 * Returns a frame-DSL lambda that lays out one field row as a vertical column: a title, the main
 * input, and a comment area. On tablets the column gets the popup background. On phones it uses
 * the surface color and gets a shadow before and after its content.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.ViewGroup

import com.elberex.core.dp
import com.elberex.tasks.R
import com.elberex.viewdsl.DslR
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.input
import com.elberex.viewdsl.titleTextHigh
import com.elberex.viewdsl.vertical
import com.elberex.viewdsl.layouts.FrameGroupDsl
import com.elberex.viewdsl.views.shadow

internal fun fieldFrameBuilder(
    isTablet: Boolean,
    parent: ViewGroup
): FrameGroupDsl.() -> Unit = {
    vertical {
        background(if (isTablet) R.drawable.bg_popup else R.color.surface)
        if (isTablet.not()) {
            shadow()
        }
        titleTextHigh {
            padding(
                parent.dp(16f), parent.dp(16f),
                parent.dp(16f), parent.dp(12f)
            )
        }
        input {
            padding(
                parent.dp(16f), parent.dp(16f),
                0, parent.dp(16f)
            )
        }
        // The comment area holds the comment input, with a match-parent frame stacked over it.
        frame {
            setId(DslR.idLayout.commentFrame)
            padding(
                parent.dp(16f), parent.dp(16f),
                0, parent.dp(16f)
            )
            input {
                setId(DslR.id.comment)
            }
            // Declared after the comment input, so in this frame it draws on top of it.
            // FieldInputHolder finds it by the clickableFrame id and hides it once an item is
            // selected.
            frame {
                setId(DslR.idLayout.clickableFrame)
                width(ViewGroup.LayoutParams.MATCH_PARENT)
                height(ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        if (isTablet.not()) shadow()
    }
}
