/*
 * Schedules a one-shot callback on the main looper after a delay in seconds; the callback always
 * receives null.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieCallback;

/**
 * Runs a callback once after a delay, on the main looper.
 */
public class JieDelayCall {

    public static void delay(double seconds, JieCallback callback) {
        // Fractions below a millisecond are dropped and a negative delay clamps to zero: 1.5 gives
        // 1500 ms and -2 gives 0 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.callComplete(null), Math.max(0, (long) (seconds * 1000)));
    }
}
