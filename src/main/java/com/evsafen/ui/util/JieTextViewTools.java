/*
 * Sets a TextView's text size in scaled pixels, so it follows the user's font scale, and switches
 * its weight between bold and normal.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text size and weight of a TextView.
 */
public class JieTextViewTools {

    public static void setSize(TextView textView, int sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public static void setBold(TextView textView) {
        setBold(textView, true);
    }

    /**
     * Sets (true) or removes (false) bold.
     */
    public static void setBold(TextView textView, boolean bold) {
        // A null typeface means the default family, so any custom typeface the view had is
        // replaced.
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
