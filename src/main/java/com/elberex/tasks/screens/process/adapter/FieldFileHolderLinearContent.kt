/*
 * Builds the view tree for FieldFileHolder: a field title, then a file answer view with an icon, a
 * top container holding a caption and a single-line file name, and a bottom container holding a
 * divider and a hint caption. On tablets the block uses the popup background without shadows;
 * otherwise it uses the surface colour with a shadow above and below.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.ViewGroup
import com.elberex.core.dp
import com.elberex.tasks.R
import com.elberex.viewdsl.answerFileView
import com.elberex.viewdsl.layouts.LinearLayoutDsl
import com.elberex.viewdsl.line
import com.elberex.viewdsl.materialIconFile
import com.elberex.viewdsl.titleCaption
import com.elberex.viewdsl.titleTextHigh
import com.elberex.viewdsl.views.shadow

internal fun LinearLayoutDsl.linearContent(isTabletLayout: Boolean, parent: ViewGroup) {
    // takeIf returns the DSL receiver only on tablets, so tablets get bg_popup and all other
    // layouts get the surface colour.
    background(takeIf { isTabletLayout }
        ?.let { R.drawable.bg_popup }
        ?: run { R.color.surface })

    if (!isTabletLayout) shadow()

    titleTextHigh {
        padding(parent.dp(16f), parent.dp(16f), parent.dp(16f), 0)
        marginBottom(parent.dp(12f))
    }

    answerFileView {
        // The right padding is zero, unlike the title above, which is padded on three sides.
        padding(parent.dp(16f), parent.dp(16f), 0, parent.dp(16f))

        imageContainer {
            materialIconFile()
        }
        textTopContainer {
            titleCaption()
            titleTextHigh {
                maxLines = 1
            }
        }
        bottomContainer {
            line()
            titleCaption {
                paddingTop(parent.dp(8f))
            }
        }
    }

    if (!isTabletLayout) shadow()
}
