/*
 * Runs a subclass's work once per instance. Construction alone schedules load() off the main
 * looper and complete() back on it, and nothing can cancel or rerun it.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Background work: creating a loader runs load() on a background thread, then complete() on the
 * main looper. The thread is started from the main looper, after the subclass (often anonymous,
 * with its own field initialisers) is fully built.
 */
public abstract class JieLoader {

    public JieLoader() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> new Thread(() -> {
            try {
                // A RuntimeException from load() is logged and complete() still runs, so
                // complete() must cope with partial results. An Error escapes, the thread ends,
                // and complete() is not posted.
                load();
            } catch (RuntimeException e) {
                JiePrint.print(e);
            }
            main.post(this::complete);
        }).start());
    }

    /**
     * The work, on a background thread.
     */
    public abstract void load();

    /**
     * Runs on the main looper after load().
     */
    public abstract void complete();
}
