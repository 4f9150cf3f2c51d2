/*
 * Checks how a CustomSearchView is styled inside an AppCompat activity. It builds one view with an
 * attribute set, as a layout would, and one from the context alone, which is expanded so that its
 * text field and close button can be read.
 */
package com.elberex.core.view

import android.text.InputType
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomSearchViewTest {
    @Test
    fun expandedSearchViewShowsItsHintCloseIconAndTextStyle() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Made from a layout, it takes SearchStyle: its search icon shows.
        assertNotNull(CustomSearchView(activity, null).findViewById<ImageView>(androidx.appcompat.R.id.search_button).drawable)
        val view = CustomSearchView(activity)
        // Expanding shows the text field and close button whose look is checked below.
        view.onActionViewExpanded()

        assertEquals(activity.getString(R.string.common_search_placeholder_text), view.queryHint)
        val field = view.findViewById<AutoCompleteTextView>(androidx.appcompat.R.id.search_src_text)
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.inputType)
        assertEquals(activity.getColor(R.color.search_text), field.currentTextColor)
        // textSize is in pixels, so 18 sp is scaled by the display's scaledDensity.
        assertEquals(18 * activity.resources.displayMetrics.scaledDensity, field.textSize)
        assertNotNull(view.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).drawable)
        // A maxWidth of Int.MAX_VALUE puts no limit on the expanded view's width.
        assertEquals(Int.MAX_VALUE, view.maxWidth)
    }
}
