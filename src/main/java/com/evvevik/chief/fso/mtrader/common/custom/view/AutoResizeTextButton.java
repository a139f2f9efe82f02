/*
 * A subclass that changes only construction. The two-argument constructor chains with the platform
 * button style, and both constructors make the view clickable and focusable; text resizing is
 * inherited unchanged.
 */
package com.evvevik.chief.fso.mtrader.common.custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An AutoResizeTextView used as a button (the pickers and hit buttons of the order, option and
 * product search screens): button style, takes clicks and focus, and its text shrinks to fit like
 * the text view's.
 */
public class AutoResizeTextButton extends AutoResizeTextView {

    public AutoResizeTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public AutoResizeTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super, so these flags override whatever the style or the XML attributes gave.
        setClickable(true);
        setFocusable(true);
    }
}
