/*
 * Shows an HTML package: after the title is set, it runs viewCreatedContent in the main scope,
 * which destroy cancels.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationAndroidView
import com.elberex.core.screens.presentation.PresentationPresenter
import kotlinx.coroutines.launch

class HtmlPresenter : PresentationPresenter<HtmlAndroidView>() {
    override fun viewCreated() {
        super.viewCreated()
        scope.launch { viewCreatedContent() }
    }
}

class HtmlAndroidView : PresentationAndroidView<HtmlAndroidView, HtmlPresenter>()
