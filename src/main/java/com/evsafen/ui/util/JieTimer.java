/*
 * Repeats a callback on the main looper at a fixed interval, one timer per instance. start and
 * stop share the tick field, which is non-null while a timer runs.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A repeating timer on the main looper that hands its tick count (1, 2, 3...) to a callback. It
 * stops by itself once its activity is finishing.
 */
public class JieTimer {
    private final JieUIActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick = null;

    public JieTimer(JieUIActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls callback every interval seconds with the tick count; a running timer is restarted.
     */
    public void start(double interval, JieCallback callback) {
        stop();
        // Sub-millisecond and negative intervals clamp to 1 ms: 0.5 s gives 500 ms and 0 gives 1
        // ms.
        long millis = Math.max(1, (long) (interval * 1000));
        tick = new Runnable() {
            // The count lives in the runnable, so each start() counts from 1 again.
            private int count = 0;

            @Override
            public void run() {
                // The finish check runs before each tick, so after the activity finishes the
                // pending post only ends the timer. A null activity never stops it this way.
                if (activity != null && activity.isFinishing()) {
                    stop();
                    return;
                }
                // Posted before the callback, so a stop() inside it cancels the next tick.
                handler.postDelayed(this, millis);
                callback.callComplete(++count);
            }
        };
        // The first tick comes after one interval, not at once.
        handler.postDelayed(tick, millis);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
