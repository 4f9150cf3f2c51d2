/*
 * Builds the card for a multiple-choice field inside a LinearLayoutDsl: a title, a recycler view
 * for the options and a comment input with a clickable frame over it. Being a function type, it
 * can be passed wherever a LinearLayoutDsl builder block is expected. isTablet picks the
 * background, and parent only supplies dp conversions.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.ViewGroup
import com.elberex.core.dp
import com.elberex.tasks.R
import com.elberex.viewdsl.DslR
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.input
import com.elberex.viewdsl.recyclerView
import com.elberex.viewdsl.titleTextHigh
import com.elberex.viewdsl.layouts.LinearLayoutDsl
import com.elberex.viewdsl.views.shadow

class FieldMultipleChoiceContentLayout(
    private val parent: ViewGroup,
    private val isTablet: Boolean
) : (LinearLayoutDsl) -> Unit {

    override fun invoke(receiver: LinearLayoutDsl) {
        with(receiver) {
            // Tablets get the popup drawable. Phones get a flat surface colour, with the two
            // shadow() calls placed above and below the content.
            background(if (isTablet) R.drawable.bg_popup else R.color.surface)

            if (!isTablet) {
                shadow()
            }

            titleTextHigh {
                padding(
                    parent.dp(16f),
                    parent.dp(16f),
                    parent.dp(16f),
                    parent.dp(12f)
                )
            }

            recyclerView {
                padding(
                    parent.dp(10f),
                    parent.dp(16f),
                    0,
                    parent.dp(16f)
                )
            }

            frame {
                setId(DslR.idLayout.commentFrame)
                padding(
                    parent.dp(16f),
                    parent.dp(16f),
                    0,
                    parent.dp(16f)
                )
                input()
                // Declared after input and sized to match its parent, so it sits over the input
                // and can catch taps while the input is disabled.
                frame {
                    setId(DslR.idLayout.clickableFrame)
                    width(ViewGroup.LayoutParams.MATCH_PARENT)
                    height(ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

            if (!isTablet) {
                shadow()
            }
        }
    }
}
