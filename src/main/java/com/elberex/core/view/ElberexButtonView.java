/*
 * A MaterialButton that only passes the context and attributes from layout inflation to its
 * parent.
 */
package com.elberex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/** The app's button. */
public class ElberexButtonView extends MaterialButton {
    public ElberexButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
