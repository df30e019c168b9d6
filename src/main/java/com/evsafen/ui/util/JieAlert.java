/*
 * Shows a list dialog on the current activity and reports the choice exactly once through a
 * JieCallback.
 */
package com.evsafen.ui.util;

import android.app.AlertDialog;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * List dialogs on the screen in front.
 */
public class JieAlert {

    /**
     * Shows items in a list dialog. callback gets the chosen index, or -1 when the dialog is
     * dismissed without a choice; it runs exactly once.
     */
    public static void showItems(String title, String[] items, JieCallback callback) {
        JieActivity activity = JieActivity.currentActivity;
        if (activity == null) {
            callback.callComplete(-1);
            return;
        }
        // An item tap also dismisses the dialog and fires the dismiss listener, so this flag keeps
        // that listener from sending a second -1. It is an array so the lambdas can change it.
        boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    answered[0] = true;
                    callback.callComplete(which);
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        callback.callComplete(-1);
                    }
                })
                .show();
    }
}
