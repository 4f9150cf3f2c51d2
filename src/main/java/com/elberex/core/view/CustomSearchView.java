/*
 * Search view that restyles itself each time it expands as an action view, then lets SearchView
 * run its own expansion. It sets the hint, lifts the width cap, and restyles the inner text field,
 * plate, close icon and cursor, which it finds by their AppCompat layout ids.
 */
package com.elberex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.elberex.core.R;

import java.lang.reflect.Field;

public class CustomSearchView extends SearchView {
    /**
     * The one- and two-argument constructors take the theme's searchViewStyle, which is SearchStyle.
     * The three-argument one uses the caller's value.
     */
    public CustomSearchView(Context context) {
        super(context, null, R.attr.searchViewStyle);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.searchViewStyle);
    }

    public CustomSearchView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActionViewExpanded() {
        setQueryHint(getContext().getString(R.string.common_search_placeholder_text));
        // A close listener returning true tells SearchView the close was handled, so the default
        // clearing of the text and collapsing is skipped.
        setOnCloseListener(() -> true);
        // Integer.MAX_VALUE lifts the width cap so the view can take all the width its parent
        // offers.
        setMaxWidth(Integer.MAX_VALUE);

        AutoCompleteTextView searchText = findViewById(androidx.appcompat.R.id.search_src_text);

        searchText.clearComposingText();
        searchText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // Both calls set the whole input type, so only the second one stays.
        searchText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        View searchPlate = findViewById(androidx.appcompat.R.id.search_plate);
        // The plate's background is replaced with a transparent color.
        searchPlate.setBackgroundColor(Color.TRANSPARENT);

        // This Context-taking form of setTextAppearance exists on all API levels, unlike the
        // one-argument form added in API 23.
        searchText.setTextAppearance(getContext(), (R.style.SearchViewStyle));
        ImageView searchCloseIcon =
            findViewById(androidx.appcompat.R.id.search_close_btn);

        searchCloseIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_close));

        // On API 29 and up the public setter sets the cursor; older versions write the private
        // TextView field by reflection, and any failure is only printed, leaving the default
        // cursor.
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                searchText.setTextCursorDrawable(R.drawable.search_cursor);
            else {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(searchText, R.drawable.search_cursor);
            }
        } catch (Throwable handled) {
            handled.printStackTrace();
        }
        // The superclass call comes last, after every inner view has been styled.
        super.onActionViewExpanded();
    }
}
