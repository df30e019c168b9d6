/*
 * Animates a counter by posting ten text updates 40 ms apart, 400 ms in all. The instance holds no
 * state, so overlapping calls on one TextView interleave their updates.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts a number up in a TextView, in a few steps on the main looper.
 */
public class JieTextCounter {
    private static final int STEPS = 10;
    private static final long STEP_MILLIS = 40;

    /**
     * Shows prefix + 0 + suffix, then counts up and ends at exactly prefix + value + suffix.
     */
    public void count(TextView textView, int value, String prefix, String suffix) {
        Handler handler = new Handler(Looper.getMainLooper());
        textView.setText(prefix + 0 + suffix);
        for (int i = 1; i <= STEPS; i++) {
            // Widening to long keeps value * i from overflowing. Integer division truncates, so
            // value 25 shows 2, 5, 7, 10 … 25.
            String text = prefix + (int) ((long) value * i / STEPS) + suffix;
            handler.postDelayed(() -> textView.setText(text), i * STEP_MILLIS);
        }
    }
}
